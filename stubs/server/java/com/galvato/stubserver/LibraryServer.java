// Stand-in for the library's server (library-b.example and app.books-b.example), for tests and the
// start command only. It answers the app's API calls and downloads from its own data in
// stubs/server/data; sign-in is a plain stand-in that keeps registrations in memory.
package com.galvato.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryServer
{
    /** A registration: activated once its activation link is opened. */
    static class Account
    {
        String postalCode;
        boolean activated;
        String hash;
    }

    private final Path data;
    private final JSONObject catalog;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> emailByHash = new HashMap<>();
    /** What save_analytics received, in order. */
    public final List<JSONObject> analytics = new ArrayList<>();

    public LibraryServer(Path data) throws IOException, JSONException
    {
        this.data = data;
        this.catalog = new JSONObject(new String(Files.readAllBytes(data.resolve("catalog.json")), StandardCharsets.UTF_8));
    }

    /** Serves HTTPS on address:443 with the key in the PKCS12 key store. */
    public void start(String address, String keyStore, char[] password) throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore))
        {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/new/apiv7", this::api);
        server.createContext("/new/download", this::download);
        server.createContext("/new/activate", this::activate);
        server.start();
    }

    private void api(HttpExchange exchange) throws IOException
    {
        String answer;
        try
        {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(request).toString();
        } catch (ApiError e)
        {
            answer = error(e.code, e.getMessage());
        } catch (Exception e)
        {
            answer = error(0, String.valueOf(e));
        }
        send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String error(int code, String message)
    {
        return "{\"error\": true, \"errormsg\": " + JSONObject.quote(message) + ", \"errorCode\": " + code + "}";
    }

    static class ApiError extends Exception
    {
        final int code;

        ApiError(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    synchronized JSONObject answer(JSONObject request) throws Exception
    {
        return new JSONObject().put("error", false).put("response", response(request));
    }

    private JSONObject response(JSONObject request) throws Exception
    {
        String call = request.getString("call");
        switch (call)
        {
            case "books":
                return new JSONObject().put("boeken", books(request.has("jeugd") ? "jeugd" : request.has("volwassen") ? "volwassen" : ""));
            case "book_thumbs":
                return new JSONObject().put("thumbs", thumbs(request.getString("ids"), "book"));
            case "magazine_thumbs":
                return new JSONObject().put("thumbs", thumbs(request.getString("ids"), "magazine"));
            case "validate_email":
                return validateEmail(request.getString("email"));
            case "register":
                return register(request);
            case "resend_activation":
                return resendActivation(request.getString("email"));
            case "login":
                return login(request.getString("email"), request.optString("postalcode", ""));
            case "verify":
                String email = emailByHash.get(request.optString("hash"));
                if (email == null)
                {
                    throw new ApiError(10, "Onbekende hash");
                }
                return new JSONObject().put("email", email);
            case "settings":
                return new JSONObject(catalog.getJSONObject("settings").toString());
            case "news":
                JSONObject news = new JSONObject(catalog.getJSONObject("news").toString());
                JSONObject settings = catalog.getJSONObject("settings");
                return news.put("setting-duration", settings.getInt("setting-duration"));
            case "save_analytics":
                analytics.add(request);
                return new JSONObject();
            case "app_closed":
                if (System.currentTimeMillis() / 1000 < catalog.getLong("closedate"))
                {
                    throw new ApiError(1, "Open");
                }
                return new JSONObject();
            default:
                throw new ApiError(0, "Onbekende call " + call);
        }
    }

    private JSONArray books(String list) throws Exception
    {
        JSONArray boeken = new JSONArray();
        JSONArray items = catalog.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
        {
            JSONObject item = items.getJSONObject(i);
            if (item.getString("list").equals(list))
            {
                JSONObject boek = new JSONObject();
                for (String key : new String[]{"ID", "Genre", "Titel", "Samenvatting", "Auteur", "BiografieURL", "type"})
                {
                    if (item.has(key))
                    {
                        boek.put(key, item.get(key));
                    }
                }
                boek.put("Cover_size", Files.size(thumb(item.getInt("ID"))));
                boeken.put(boek);
            }
        }
        return boeken;
    }

    private Path thumb(int id)
    {
        return data.resolve("thumbs").resolve(id + ".png");
    }

    private JSONArray thumbs(String ids, String type) throws Exception
    {
        JSONArray thumbs = new JSONArray();
        for (String id : ids.split(";"))
        {
            JSONObject item = item(Integer.parseInt(id));
            if (item != null && item.getString("type").equals(type))
            {
                thumbs.put(new JSONObject().put("id", item.getInt("ID"))
                        .put("thumb", Base64.getEncoder().encodeToString(Files.readAllBytes(thumb(item.getInt("ID"))))));
            }
        }
        return thumbs;
    }

    private JSONObject item(int id) throws JSONException
    {
        JSONArray items = catalog.getJSONArray("items");
        for (int i = 0; i < items.length(); i++)
        {
            if (items.getJSONObject(i).getInt("ID") == id)
            {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** 20: not an e-mail address; 10: already registered; 11: registered, not yet activated. */
    private JSONObject validateEmail(String email) throws ApiError
    {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}"))
        {
            throw new ApiError(20, "Ongeldig e-mailadres");
        }
        Account account = accounts.get(email);
        if (account != null)
        {
            throw account.activated ? new ApiError(10, "Al geregistreerd") : new ApiError(11, "Nog niet geactiveerd");
        }
        return new JSONObject();
    }

    private JSONObject register(JSONObject request) throws Exception
    {
        String email = request.getString("email");
        Account account = accounts.get(email);
        if (account != null && account.activated)
        {
            throw new ApiError(10, "Al geregistreerd");
        }
        account = new Account();
        account.postalCode = request.optString("postalcode", "");
        accounts.put(email, account);
        logActivationLink(email);
        return new JSONObject();
    }

    private JSONObject resendActivation(String email) throws Exception
    {
        if (!accounts.containsKey(email))
        {
            throw new ApiError(10, "Onbekend e-mailadres");
        }
        logActivationLink(email);
        return new JSONObject();
    }

    private void logActivationLink(String email) throws IOException
    {
        System.out.println("Activation link: " + activationLink(email));
    }

    /** The address that activates a registration; the stub mails it nowhere and only logs it. */
    public static String activationLink(String email) throws IOException
    {
        return "https://library-b.example/new/activate?email=" + URLEncoder.encode(email, "UTF-8");
    }

    /** 10: unknown address or a postal code that differs; 20: not activated yet. */
    private JSONObject login(String email, String postalCode) throws Exception
    {
        Account account = accounts.get(email);
        if (account == null || (!postalCode.isEmpty() && !postalCode.equals(account.postalCode)))
        {
            throw new ApiError(10, "Onbekend e-mailadres of postcode");
        }
        if (!account.activated)
        {
            throw new ApiError(20, "Nog niet geactiveerd");
        }
        if (account.hash == null)
        {
            account.hash = UUID.randomUUID().toString();
            emailByHash.put(account.hash, email);
        }
        return new JSONObject().put("hash", account.hash);
    }

    private void activate(HttpExchange exchange) throws IOException
    {
        String email = query(exchange).get("email");
        boolean known;
        synchronized (this)
        {
            Account account = accounts.get(email);
            known = account != null;
            if (known)
            {
                account.activated = true;
            }
        }
        send(exchange, known ? 200 : 404, "text/plain", (known ? "Geactiveerd" : "Onbekend").getBytes(StandardCharsets.UTF_8));
    }

    /** A book is its EPUB with every byte inverted; a magazine is its PDF. Both need a known hash. */
    private void download(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        String hash = exchange.getRequestHeaders().getFirst("hash");
        synchronized (this)
        {
            if (hash == null || !emailByHash.containsKey(hash) || !hash.equals(query.get("hash")))
            {
                send(exchange, 403, "text/plain", "Geen toegang".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        try
        {
            byte[] body;
            if (query.containsKey("boek"))
            {
                body = epub(item(Integer.parseInt(query.get("boek"))));
                for (int i = 0; i < body.length; i++)
                {
                    body[i] = (byte) ~body[i];
                }
            } else
            {
                body = Files.readAllBytes(data.resolve(item(Integer.parseInt(query.get("magazine"))).getString("pdf")));
            }
            exchange.getResponseHeaders().add("custom-length", String.valueOf(body.length));
            send(exchange, 200, "application/octet-stream", body);
        } catch (Exception e)
        {
            send(exchange, 404, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Builds the book: a table of contents, its chapters (each links to the next) and its cover. */
    byte[] epub(JSONObject item) throws Exception
    {
        JSONArray chapters = item.getJSONArray("chapters");
        String title = escape(item.getString("Titel"));
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"cover\" href=\"images/cover.png\" media-type=\"image/png\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder navMap = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int i = 0; i < chapters.length(); i++)
            {
                JSONObject chapter = chapters.getJSONObject(i);
                String file = "chapter" + (i + 1) + ".xhtml";
                String next = i + 1 < chapters.length()
                        ? "<p><a href=\"chapter" + (i + 2) + ".xhtml#start\">Lees verder</a></p>" : "";
                String image = i == 0 ? "<p><img src=\"images/cover.png\" alt=\"" + title + "\"/></p>" : "";
                put(zip, "OEBPS/" + file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + title + "</title></head><body><h1 id=\"start\">" + escape(chapter.getString("title")) + "</h1>" + image
                        + "<p>" + escape(chapter.getString("text")) + "</p>" + next + "</body></html>");
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(file).append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                navMap.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(escape(chapter.getString("title"))).append("</text></navLabel><content src=\"").append(file)
                        .append(i == 0 ? "" : "#start").append("\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + escape(item.getString("Auteur"))
                    + "</dc:creator><dc:language>nl</dc:language><dc:identifier id=\"id\">vakantiebieb-" + item.getInt("ID") + "</dc:identifier></metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                    + "<head/><docTitle><text>" + title + "</text></docTitle><navMap>" + navMap + "</navMap></ncx>");
            zip.putNextEntry(new ZipEntry("OEBPS/images/cover.png"));
            zip.write(Files.readAllBytes(thumb(item.getInt("ID"))));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** The one server of a test run: started by the first caller, with the settings of the build. */
    private static LibraryServer running;

    public static synchronized LibraryServer running() throws Exception
    {
        if (running == null)
        {
            LibraryServer server = new LibraryServer(Paths.get(System.getProperty("stub.data")));
            server.start(System.getProperty("stub.address"), System.getProperty("stub.keystore"), System.getProperty("stub.password").toCharArray());
            running = server;
        }
        return running;
    }
}
