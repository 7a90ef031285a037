// Stand-in for the mail server of https://messagerie.example (not reachable here): it issues device
// tokens, keeps each account's mailboxes and last arrival time, and serves GET /api/nouveautes and
// DELETE /api/appareils/moi on 127.0.0.1. demarrer() also points https://messagerie.example at it.
package serveur;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Messagerie {
    /** One account: its boxes (box id -> the suspect flag of each mail, numbered from 1) and its last arrival. */
    private static final class Compte {
        final Map<String, List<Boolean>> boites = new LinkedHashMap<>();
        double arrivee;
    }

    private final Map<String, Compte> appareils = new LinkedHashMap<>();
    /** While true, the server is down for maintenance: 503 Service Unavailable. */
    public volatile boolean maintenance;
    private final HttpServer http;

    private Messagerie() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/nouveautes", this::nouveautes);
        http.createContext("/api/appareils/moi", this::oublier);
    }

    /** Starts a server on a free port and points https://messagerie.example at it. */
    public static Messagerie demarrer() throws IOException {
        Messagerie serveur = new Messagerie();
        serveur.http.start();
        System.setProperty("messagerie.port", String.valueOf(serveur.http.getAddress().getPort()));
        // The factory can be set once per JVM, and Robolectric loads this class in several class
        // loaders: a JVM-wide property guards it, and the handler reads the current port.
        synchronized (System.class) {
            if (System.getProperty("messagerie.routage") == null) {
                System.setProperty("messagerie.routage", "1");
                URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? new Routage() : null);
            }
        }
        return serveur;
    }

    public void arreter() {
        http.stop(0);
    }

    /** Issues a device token for a new account with an empty inbox, as POST /api/appareils does. */
    public synchronized String enregistrer() {
        String jeton = UUID.randomUUID().toString();
        Compte compte = new Compte();
        compte.boites.put("INBOX", new ArrayList<>());
        appareils.put(jeton, compte);
        return jeton;
    }

    /** A mail arrives in a box of the account of this token. */
    public synchronized void ajouter(String jeton, String boite, boolean suspect) {
        Compte compte = appareils.get(jeton);
        compte.boites.computeIfAbsent(boite, b -> new ArrayList<>()).add(suspect);
        compte.arrivee = System.currentTimeMillis() / 1000.0;
    }

    public synchronized boolean connu(String jeton) {
        return appareils.containsKey(jeton);
    }

    /** The token of "Authorization: Appareil <token>" when the server knows it, else null. */
    private String jeton(HttpExchange echange) {
        String auth = echange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Appareil ") && connu(auth.substring(9)) ? auth.substring(9) : null;
    }

    /**
     * GET ?depuis={box: last mail seen}: per box its last mail (dernier), the plain mails after the
     * mark (nouveaux), the suspect ones, which are kept aside (conserves, suspects), and the arrival.
     */
    private synchronized void nouveautes(HttpExchange echange) throws IOException {
        String jeton = jeton(echange);
        if (maintenance || jeton == null) {
            repondre(echange, maintenance ? 503 : 401, null);
            return;
        }
        try {
            repondre(echange, 200, nouveautes(appareils.get(jeton), echange.getRequestURI().getRawQuery()));
        } catch (JSONException malformee) {
            repondre(echange, 400, null);
        }
    }

    private static String nouveautes(Compte compte, String requete) throws JSONException {
        JSONObject depuis = new JSONObject(requete != null && requete.startsWith("depuis=")
                ? URLDecoder.decode(requete.substring(7), StandardCharsets.UTF_8) : "{}");
        JSONArray boites = new JSONArray();
        for (Map.Entry<String, List<Boolean>> boite : compte.boites.entrySet()) {
            List<Boolean> courriers = boite.getValue();
            int vu = Math.min(Math.max(0, depuis.optInt(boite.getKey())), courriers.size());
            int suspects = 0;
            for (boolean suspect : courriers.subList(vu, courriers.size())) {
                if (suspect) suspects++;
            }
            boites.put(new JSONObject().put("id", boite.getKey()).put("dernier", courriers.size())
                    .put("nouveaux", courriers.size() - vu - suspects).put("conserves", suspects)
                    .put("suspects", suspects));
        }
        return new JSONObject().put("boites", boites).put("arrivee", compte.arrivee).toString();
    }

    /** DELETE: the device token is forgotten. */
    private synchronized void oublier(HttpExchange echange) throws IOException {
        String jeton = jeton(echange);
        boolean supprimer = "DELETE".equals(echange.getRequestMethod());
        if (jeton != null && supprimer) {
            appareils.remove(jeton);
        }
        repondre(echange, jeton == null ? 401 : supprimer ? 204 : 405, null);
    }

    private static void repondre(HttpExchange echange, int code, String corps) throws IOException {
        byte[] octets = corps == null ? new byte[0] : corps.getBytes(StandardCharsets.UTF_8);
        echange.getResponseHeaders().set("Content-Type", "application/json");
        echange.sendResponseHeaders(code, octets.length == 0 ? -1 : octets.length);
        try (OutputStream sortie = echange.getResponseBody()) {
            sortie.write(octets);
        }
    }

    /** Opens https://messagerie.example/... as http://127.0.0.1:port/...; there is no other host here. */
    private static final class Routage extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!"messagerie.example".equals(url.getHost())) {
                throw new IOException("no network here: " + url.getHost());
            }
            return new URL("http", "127.0.0.1", Integer.getInteger("messagerie.port"), url.getFile()).openConnection();
        }
    }
}
