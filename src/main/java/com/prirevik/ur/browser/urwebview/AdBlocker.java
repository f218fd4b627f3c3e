/*
 * Keeps static sets of ad, tracker, fingerprinting and other blocked host names. It answers
 * whether a URL's host, or any parent domain of it, is in the ad, tracker or fingerprint set. init
 * starts a background task that fills the sets from the bundled asset and from a sectioned hosts
 * list downloaded over the network. Lookups may run before or during loading, and then see only
 * the hosts added so far.
 */
package com.prirevik.ur.browser.urwebview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Ad blocking is done using a list of known advertising hosts. The host of a
 * URL is extracted and checked against the known hosts. The host lists are
 * loaded from a local "hosts" asset and from an external hosts list.
 */
public class AdBlocker {

    private static final String AD_HOSTS_FILE = "hosts";
    /**
     * The sets are static, so they last for the process, and every init() call adds to them.
     * They are synchronized, because pages look hosts up while the loading task fills them.
     */
    private static final Set<String> AD_HOSTS  = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> TRACK_HOSTS  = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> ANNOYANCE_HOSTS  = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> BLOCK_HOSTS  = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> FINGERPRINT_HOSTS  = Collections.synchronizedSet(new HashSet<String>());

    private static final String AD_HOSTS_EASYLIST = "https://easylist.to/easylist/easylist.txt";
    private static final String AD_HOSTS_ANNOYANCELIST = "https://easylist.to/easylist/fanboy-annoyance.txt";
    private static final String AD_HOSTS_TRACKLIST = "https://easylist.to/easylist/easyprivacy.txt";
    private static final String AD_HOSTS_TESTLIST = "http://winhelp2002.mvps.org/hosts.txt";
    private static final String AD_HOSTS_SWCLIST = "http://someonewhocares.org/hosts/hosts";

    public static void init(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both loads share one try block, so an IOException from the asset skips the
                // download, and one from the download keeps whatever hosts were already added.
                try {
                    loadFromAssets(context);
                    // The download fills BLOCK_HOSTS until its first recognised section header
                    // switches the target set.
                    loadFromSWCList(context, AD_HOSTS_SWCLIST, BLOCK_HOSTS);
                } catch (IOException ioException) {
                    Log.d("AdBlocker", "Exception catch = " + ioException);
                }
                return null;
            }
        }.execute();
    }

    @WorkerThread
    private static void loadFromAssets(Context context) throws IOException {
        InputStream stream = context.getAssets().open(AD_HOSTS_FILE);
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        for (String line; (line = reader.readLine()) != null; ) {
            // Each raw line, comments and blanks included, becomes an entry; lookups compare whole
            // host names, so only lines that are a bare host can match.
            AD_HOSTS.add(line);
        }
        reader.close();
        inputStreamReader.close();
        stream.close();
    }

    @WorkerThread
    private static void loadFromExternalList(Context context, String urlList, Set<String> list) throws IOException{
        URL url = new URL(urlList);
        InputStreamReader urlStreamReader = new InputStreamReader(url.openStream());
        BufferedReader reader = new BufferedReader(urlStreamReader);
        for(String line; (line = reader.readLine()) != null; ) {
            list.add(line);
        }
        reader.close();
        urlStreamReader.close();
    }

    @WorkerThread
    private static void loadFromSWCList(Context context, String urlList, Set<String> list) throws IOException {
        URL url = new URL(urlList);
        InputStreamReader urlStreamReader = new InputStreamReader(url.openStream());
        BufferedReader reader = new BufferedReader(urlStreamReader);
        for(String line; (line = reader.readLine()) != null; ) {
            // Section headers switch the set that following host lines go into
            if (line.indexOf("#") == 0){
                if (line.contains("shock-sites")) {
                    list = BLOCK_HOSTS;
                }
                else if (line.contains("spyware-sites")) {
                    list = TRACK_HOSTS;
                }
                else if (line.contains("doubleclick-sites")) {
                    list = AD_HOSTS;
                }
                else if (line.contains("red-sheriff-sites")) {
                    list = TRACK_HOSTS;
                }
                else if (line.contains("ad-sites")) {
                    list = AD_HOSTS;
                }
                else if (line.contains("canvass-fingerprinting-sites")) {
                    list = FINGERPRINT_HOSTS;
                }
                else if (line.contains("evercookies-sites")) {
                    list = TRACK_HOSTS;
                }
                else if (line.contains("yahoo-ad-sites")) {
                    list = AD_HOSTS;
                }
                else if (line.contains("extreme-dm-sites")) {
                    list = TRACK_HOSTS;
                }
                else if (line.contains("real-media-sites")) {
                    list = AD_HOSTS;
                }
                else if (line.contains("popup-sites")) {
                    list = BLOCK_HOSTS;
                }
            }else{
                list.add(line.substring(line.indexOf(" ") + 1));
            }
        }
        reader.close();
        urlStreamReader.close();
    }

    public static boolean isAd(String url) {
        boolean ad;
        try {
            // A URL that java.net.URL cannot parse counts as not an ad.
            ad = isAdHost(getHost(url));
        } catch (MalformedURLException e) {
            Log.d("AdBlocker", e.toString());
            ad = false;
        }
        return ad;
    }

    public static boolean isTracker(String url) {
        boolean ad;
        try {
            ad = isTrackHost(getHost(url));
        } catch (MalformedURLException e) {
            Log.d("AdBlocker", e.toString());
            ad = false;
        }
        return ad;
    }

    public static boolean isFingerprint(String url) {
        boolean ad;
        try {
            ad = isFingerprintHost(getHost(url));
        } catch (MalformedURLException e) {
            Log.d("AdBlocker", e.toString());
            ad = false;
        }
        return ad;
    }

    private static boolean isAdHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        int index = host.indexOf(".");

        // Tests the host, then each parent domain in turn. For "a.ads.example.com" it checks that
        // name, then "ads.example.com", then "example.com", and stops at "com" because a name with
        // no dot is never looked up. Listing a domain therefore matches all of its subdomains.
        return index >= 0 && (AD_HOSTS.contains(host) || index + 1 < host.length() && isAdHost(host.substring(index + 1)));
    }

    private static boolean isTrackHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        int index = host.indexOf(".");

        // Same parent-domain walk as isAdHost, against TRACK_HOSTS.
        return index >= 0 && (TRACK_HOSTS.contains(host) || index + 1 < host.length() && isTrackHost(host.substring(index + 1)));
    }

    private static boolean isFingerprintHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        int index = host.indexOf(".");

        return index >= 0 && (FINGERPRINT_HOSTS.contains(host) || index + 1 < host.length() && isFingerprintHost(host.substring(index + 1)));
    }

    public static WebResourceResponse  createEmptyResource() {
        // Builds a zero-length text/plain body, for answering a request with nothing in place of
        // the real content.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
    }

    public static String getHost(String url) throws MalformedURLException {
        // Throws MalformedURLException when the string has no known protocol or cannot be parsed;
        // the host excludes port and path.
        return new URL(url).getHost();
    }
}
