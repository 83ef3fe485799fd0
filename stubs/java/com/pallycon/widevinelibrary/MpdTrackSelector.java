/*
 * Stand-in for the Pallycon SDK's MPD track selector (not served by any registry here). It reads a
 * DASH MPD from a file or http(s) URI, lists the bandwidths of each audio and video adaptation set
 * per period, and writes a copy of the MPD that keeps only the selected representations.
 */
package com.pallycon.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class MpdTrackSelector {
    private static final String TAG = "MpdTrackSelector";

    private final Context context;
    private Document document;
    private final List<Element> periods = new ArrayList<>();
    private final Set<Element> selected = new HashSet<>();

    public MpdTrackSelector(Context context) {
        this.context = context;
    }

    /** Returns false when the MPD can not be read or holds no period. */
    public boolean parseMpd(Uri uri) {
        periods.clear();
        selected.clear();
        try (InputStream in = "file".equals(uri.getScheme()) || uri.getScheme() == null
                ? new java.io.FileInputStream(uri.getPath()) : new URL(uri.toString()).openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            Log.w(TAG, "parseMpd " + uri + ": " + e);
            return false;
        }
        NodeList nodes = document.getElementsByTagName("Period");
        for (int i = 0; i < nodes.getLength(); i++) {
            periods.add((Element) nodes.item(i));
        }
        selectAll(true);
        return !periods.isEmpty();
    }

    public int getNumberOfPeriod() {
        return periods.size();
    }

    public int getNumberOfAudioAdaptiveSet(int period) {
        return adaptationSets(period, "audio").size();
    }

    public int getNumberOfVideoAdaptiveSet(int period) {
        return adaptationSets(period, "video").size();
    }

    public ArrayList<String> getAudioBandwidthList(int period, int adaptiveSet) {
        return bandwidths(adaptationSets(period, "audio").get(adaptiveSet));
    }

    public ArrayList<String> getVideoBandwidthList(int period, int adaptiveSet) {
        return bandwidths(adaptationSets(period, "video").get(adaptiveSet));
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            for (Element period : periods) {
                selected.addAll(elements(period, "Representation"));
            }
        }
    }

    /** Selects the representation of the highest bandwidth in every adaptation set. */
    public void selectBestQuality() {
        for (Element period : periods) {
            for (Element set : elements(period, "AdaptationSet")) {
                Element best = null;
                for (Element representation : elements(set, "Representation")) {
                    if (best == null || bandwidth(representation) > bandwidth(best)) {
                        best = representation;
                    }
                }
                if (best != null) {
                    selected.add(best);
                }
            }
        }
    }

    public void logInfo() {
        for (int p = 0; p < periods.size(); p++) {
            Log.d(TAG, String.format("period %d: %d audio sets, %d video sets, %d selected", p,
                    getNumberOfAudioAdaptiveSet(p), getNumberOfVideoAdaptiveSet(p), selected.size()));
        }
    }

    /** Writes the MPD with only the selected representations to the cache folder; null on failure. */
    public String writeModifiedMpd() {
        try {
            Document copy = (Document) document.cloneNode(true);
            NodeList all = document.getElementsByTagName("Representation");
            NodeList copies = copy.getElementsByTagName("Representation");
            List<Node> removed = new ArrayList<>();
            for (int i = 0; i < all.getLength(); i++) {
                if (!selected.contains(all.item(i))) {
                    removed.add(copies.item(i));
                }
            }
            for (Node node : removed) {
                node.getParentNode().removeChild(node);
            }
            File file = File.createTempFile("modified", ".mpd", context.getCacheDir());
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(copy), new StreamResult(file));
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "writeModifiedMpd: " + e);
            return null;
        }
    }

    private List<Element> adaptationSets(int period, String type) {
        List<Element> sets = new ArrayList<>();
        for (Element set : elements(periods.get(period), "AdaptationSet")) {
            String kind = set.getAttribute("contentType");
            if (kind.isEmpty()) {
                kind = set.getAttribute("mimeType");
                if (kind.isEmpty() && !elements(set, "Representation").isEmpty()) {
                    kind = elements(set, "Representation").get(0).getAttribute("mimeType");
                }
            }
            if (kind.startsWith(type)) {
                sets.add(set);
            }
        }
        return sets;
    }

    private static ArrayList<String> bandwidths(Element set) {
        ArrayList<String> list = new ArrayList<>();
        for (Element representation : elements(set, "Representation")) {
            list.add(representation.getAttribute("bandwidth"));
        }
        return list;
    }

    private static long bandwidth(Element representation) {
        try {
            return Long.parseLong(representation.getAttribute("bandwidth"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }
}
