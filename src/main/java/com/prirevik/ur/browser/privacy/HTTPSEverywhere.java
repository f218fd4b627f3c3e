/*
 * Rewrites a URL to its HTTPS form using rulesets bundled as a JSON asset. init loads the asset on
 * a background AsyncTask into two static fields: a map from each host to an array whose first
 * element indexes into a list of XML ruleset strings. HttpsEverywhere looks up the URL's host,
 * parses that ruleset's XML and applies its first rule whose regex replacement changes the URL.
 * Until loading finishes, the fields hold empty JSON values, so every lookup fails and URLs come
 * back unchanged.
 */
package com.prirevik.ur.browser.privacy;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HTTPSEverywhere {
    /**
     * Shared by all callers and replaced wholesale by loadJSONFromAsset, which writes them on a
     * background thread while HttpsEverywhere reads them on the caller's thread.
     */
    private static JSONObject HTTPS_TARGETS = new JSONObject();
    private static JSONArray HTTPS_RULESETS = new JSONArray();

    public static void init(Context context) {
        //Load ruleset in background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadJSONFromAsset(context);
                return null;
            }
        }.execute();
    }

    private static void loadJSONFromAsset(Context context) {
        // A read or parse failure is printed and leaves both static fields as they were.
        String json = null;
        try {
            InputStream is = context.getAssets().open("rulesets.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            // A single read may return less than the whole asset
            new DataInputStream(is).readFully(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            HTTPS_TARGETS = jsonObject.getJSONObject("targets"); //Get sites rulesets list
            HTTPS_RULESETS = jsonObject.getJSONArray("rulesetStrings"); //Get all rulesets (XML)
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static String HttpsEverywhere(String originalURL) {
        String host = null;
        try {
            host = getHost(originalURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // A host missing from targets throws JSONException here; it is caught below, so the
            // URL is returned unchanged. An entry of -1 skips rewriting.
            int targetInt = (int) HTTPS_TARGETS.getJSONArray(host).get(0);
            if (targetInt != -1) {
                String rulesetString = HTTPS_RULESETS.getString(targetInt);
                InputStream is = new ByteArrayInputStream(rulesetString.getBytes("UTF-8"));
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(is);
                Element element = doc.getDocumentElement();
                element.normalize();
                NodeList node = doc.getElementsByTagName("rule");
                for (int i = 0; i < node.getLength(); i++) {
                    // Each rule element is expected to carry from and to attributes; from is
                    // compiled as a Java regex, and to is the replacement, in which $1-style group
                    // references are expanded.
                    String from = node.item(i).getAttributes().getNamedItem("from").getNodeValue();
                    String to = node.item(i).getAttributes().getNamedItem("to").getNodeValue();
                    Pattern p = Pattern.compile(from);
                    Matcher m = p.matcher(originalURL);
                    String output = m.replaceAll(to);
                    //Apply only the first rule that changes the url
                    if (!originalURL.equals(output)) {
                        originalURL = output;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return originalURL;
    }

    /**
     * Throws MalformedURLException for strings that java.net.URL cannot parse, such as those
     * without a known scheme.
     */
    public static String getHost(String url) throws MalformedURLException {
        return new URL(url).getHost();
    }
}
