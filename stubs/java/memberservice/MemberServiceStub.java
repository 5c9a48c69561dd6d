/*
 * A stand-in of the member ID service (an OIDC sign-in service plus member APIs), which can't be
 * had here. It is a small HTTP server on 127.0.0.1 that answers only what the library calls, from
 * the request and its own state: one registered client and one member. It shows no sign-in form:
 * the authorization endpoint signs that member in at once. Tests and the example point the
 * library at it with the setting -Dloginrequest.base_api_url (see startForLibrary()).
 */
package memberservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class MemberServiceStub extends Dispatcher {
    private static final String BASE_API_URL_PROPERTY = "loginrequest.base_api_url";
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final String IDCONNECT = "/api/auth/1.0/idconnect";
    private static final String AUTHORIZE = IDCONNECT + "/authorize";
    private static final String TOKEN = IDCONNECT + "/token";
    private static final String USERINFO = IDCONNECT + "/userinfo";
    private static final String GRANT_TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange";

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final String clientId;
    private final String clientSecret;

    /** The member's data, current terms and the terms the member agreed to (service -> version). */
    private final Map<String, String> userInfo = new LinkedHashMap<>();
    private final Map<String, String> currentTerms = new LinkedHashMap<>();
    private final Map<String, String> agreedTerms = new LinkedHashMap<>();
    private final Map<String, Boolean> dataKeys = new LinkedHashMap<>();
    private final List<Map<String, String>> addresses = new ArrayList<>();

    /** Issued codes (code -> [redirect_uri, code_challenge]) and tokens of the member. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<String, String> deviceSecretOfIdToken = new HashMap<>();
    private final Set<String> linkedSessions = new HashSet<>();
    /** Calls ("GET /path") that answer 503, as in a maintenance. */
    private final Set<String> unavailableCalls = new HashSet<>();

    public MemberServiceStub(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        userInfo.put("sub", "member-0001");
        currentTerms.put("member", "1");
        agreedTerms.putAll(currentTerms);
        server.setDispatcher(this);
        SERVER_LOG.setLevel(Level.WARNING);
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one) and returns its base URL. */
    private String start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return baseUrl();
    }

    /**
     * Starts at the port of the library's setting loginrequest.base_api_url, or, where it is not
     * set, at a free port that it then sets there; returns the base URL.
     */
    public String startForLibrary() throws IOException {
        String configured = System.getProperty(BASE_API_URL_PROPERTY);
        String baseUrl = start(configured == null ? 0 : HttpUrl.get(configured).port());
        if (configured == null) {
            System.setProperty(BASE_API_URL_PROPERTY, baseUrl);
        }
        return baseUrl;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Sets one of the member's data keys. */
    public synchronized void setUserData(String key, String value) {
        userInfo.put(key, value);
    }

    public synchronized void setAgreedTerm(String service, String version) {
        agreedTerms.put(service, version);
    }

    public synchronized void setDataKey(String key, boolean required) {
        dataKeys.put(key, required);
    }

    public synchronized void addAddress(String name, String address) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("address_book_seq", String.valueOf(addresses.size() + 1));
        entry.put("sort_no", String.valueOf(addresses.size() + 1));
        entry.put("name", name);
        entry.put("address", address);
        addresses.add(entry);
    }

    /** From now on the call (method and path, "GET /api/...") answers 503. */
    public synchronized void setUnavailable(String call) {
        unavailableCalls.add(call);
    }

    public synchronized boolean isLinked(String session) {
        return linkedSessions.contains(session);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        Map<String, String> form = "POST".equals(method) ? form(request.getBody().readUtf8()) : new HashMap<>();
        if (unavailableCalls.contains(method + " " + path)) {
            return error(503, "50300", "temporarily_unavailable", method + " " + path);
        }
        switch (method + " " + path) {
            case "GET " + IDCONNECT + "/.well-known/openid-configuration":
                return json(200, discovery());
            case "GET " + AUTHORIZE:
                return authorize(url);
            case "POST " + TOKEN:
                return token(form);
            case "GET " + USERINFO:
                return accessTokens.contains(bearer(request)) ? json(200, userInfoJson(userInfo.keySet()))
                        : error(401, "40101", "invalid_token", "unknown access token");
            default:
                return memberApi(method + " " + path, request, url, form);
        }
    }

    /** The member APIs: each needs the registered client and, but for the terms, a live access token. */
    private MockResponse memberApi(String call, RecordedRequest request, HttpUrl url, Map<String, String> form) {
        if (!clientId.equals(request.getHeader("x-auth-clientid"))) {
            return error(400, "40001", "invalid_client", "unknown x-auth-clientid");
        }
        if (call.equals("GET /api/auth/1.0/client/agreement")) {
            return ok("agreement_info", terms(currentTerms));
        }
        if (!accessTokens.contains(bearer(request))) {
            return error(401, "40101", "invalid_token", "unknown access token");
        }
        switch (call) {
            case "GET " + IDCONNECT + "/destination":
                return destinations(url);
            case "POST " + IDCONNECT + "/ot":
                if (!deviceSecretOfIdToken.containsKey(form.get("id_token_hint"))) {
                    return error(400, "40002", "invalid_request", "unknown id_token_hint");
                }
                JsonObject ot = okBody();
                ot.addProperty("onetime_token", newToken());
                ot.addProperty("redirect_uri", form.get("redirect_uri"));
                return json(200, ot);
            case "POST /api/auth/1.0/square/form/profile":
                String keys = form.getOrDefault("user_info_key", "");
                Set<String> asked = new HashSet<>(keys.isEmpty() ? List.of() : List.of(keys.split(",")));
                return ok("user_info", userInfoJson(asked));
            case "GET /api/auth/1.0/client/datakey":
                JsonObject info = new JsonObject();
                dataKeys.forEach((key, required) -> {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("required", required);
                    info.add(key, entry);
                });
                return ok("data_key_info", info);
            case "POST " + IDCONNECT + "/sp/link":
                String session = request.getHeader("x-auth-session");
                if (session == null || session.isEmpty()) {
                    return error(400, "40003", "invalid_request", "x-auth-session is missing");
                }
                linkedSessions.add(session);
                return json(200, okBody());
            case "DELETE " + IDCONNECT + "/sp/link":
                linkedSessions.clear();
                return json(200, okBody());
            case "DELETE " + TOKEN:
                accessTokens.clear();
                refreshTokens.clear();
                deviceSecretOfIdToken.clear();
                return json(200, okBody());
            default:
                return error(404, "40400", "not_found", call);
        }
    }

    private JsonObject discovery() {
        String issuer = baseUrl() + IDCONNECT;
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", issuer);
        doc.addProperty("authorization_endpoint", baseUrl() + AUTHORIZE);
        doc.addProperty("authorization_with_registration_endpoint", baseUrl() + AUTHORIZE + "?step=1");
        doc.addProperty("authorization_with_configuration_endpoint", baseUrl() + AUTHORIZE + "?flow_type=b");
        doc.addProperty("token_endpoint", baseUrl() + TOKEN);
        doc.addProperty("userinfo_endpoint", baseUrl() + USERINFO);
        doc.addProperty("end_session_endpoint", baseUrl() + TOKEN);
        // The stub serves nothing at this jwks_uri: a GET there falls through to memberApi and
        // gets an error, whereas an OpenID Connect provider serves its JSON Web Key Set at the URL
        // named here.
        doc.addProperty("jwks_uri", issuer + "/jwks");
        doc.add("response_types_supported", gson.toJsonTree(List.of("code")));
        doc.add("subject_types_supported", gson.toJsonTree(List.of("public")));
        // Only none is listed here, where OpenID Connect Discovery requires a provider to include
        // RS256.
        doc.add("id_token_signing_alg_values_supported", gson.toJsonTree(List.of("none")));
        doc.add("scopes_supported", gson.toJsonTree(List.of("openid")));
        doc.add("claims_supported", gson.toJsonTree(List.of("sub")));
        doc.add("token_endpoint_auth_methods_supported", gson.toJsonTree(List.of("client_secret_post")));
        doc.add("code_challenge_methods_supported", gson.toJsonTree(List.of("S256")));
        return doc;
    }

    /** Signs the member in at once: a redirect to redirect_uri with a new code. */
    private MockResponse authorize(HttpUrl url) {
        String redirectUri = url.queryParameter("redirect_uri");
        String challenge = url.queryParameter("code_challenge");
        if (!clientId.equals(url.queryParameter("client_id")) || redirectUri == null || challenge == null
                || !"S256".equals(url.queryParameter("code_challenge_method"))) {
            return error(400, "40004", "invalid_request", "unknown client or no S256 code_challenge");
        }
        String code = newToken();
        codes.put(code, new String[] {redirectUri, challenge});
        String location = HttpUrl.get(redirectUri).newBuilder().addQueryParameter("code", code).build().toString();
        return new MockResponse().setResponseCode(302).setHeader("Location", location);
    }

    private MockResponse token(Map<String, String> form) {
        if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
            return error(400, null, "invalid_client", "client authentication failed");
        }
        String grantType = String.valueOf(form.get("grant_type"));
        JsonObject tokens = new JsonObject();
        if (grantType.equals("authorization_code")) {
            String[] grant = codes.remove(String.valueOf(form.get("code")));
            if (grant == null || !grant[0].equals(form.get("redirect_uri"))
                    || !grant[1].equals(s256(form.get("code_verifier")))) {
                return error(400, null, "invalid_grant", "code, redirect_uri or code_verifier does not match");
            }
            String deviceSecret = newToken();
            tokens.addProperty("refresh_token", issue(refreshTokens));
            tokens.addProperty("device_secret", deviceSecret);
            tokens.addProperty("id_token", newIdToken(deviceSecret));
        } else if (grantType.equals(GRANT_TOKEN_EXCHANGE)) {
            String deviceSecret = deviceSecretOfIdToken.get(form.get("subject_token"));
            if (deviceSecret == null || !deviceSecret.equals(form.get("actor_token"))
                    || !(baseUrl() + IDCONNECT).equals(form.get("audience"))) {
                return error(400, null, "invalid_grant", "subject_token, actor_token or audience does not match");
            }
            tokens.addProperty("id_token", newIdToken(deviceSecret));
        } else if (grantType.equals("refresh_token")) {
            if (!refreshTokens.contains(form.get("refresh_token"))) {
                return error(400, null, "invalid_grant", "unknown refresh_token");
            }
            tokens.addProperty("id_token", newIdToken(""));
        } else {
            return error(400, null, "unsupported_grant_type", grantType);
        }
        tokens.addProperty("access_token", issue(accessTokens));
        tokens.addProperty("token_type", "Bearer");
        return json(200, tokens);
    }

    /** The member's addresses, filtered by address_book_seq and sort_no, from offset, at most limit. */
    private MockResponse destinations(HttpUrl url) {
        int limit;
        int offset;
        try {
            limit = Integer.parseInt(url.queryParameter("limit"));
            offset = Integer.parseInt(url.queryParameter("offset"));
        } catch (NumberFormatException e) {
            return error(400, "40005", "invalid_request", "limit and offset must be numbers");
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> address : addresses) {
            if (matches(address, url, "address_book_seq") && matches(address, url, "sort_no")) {
                found.add(address);
            }
        }
        List<Map<String, String>> page = found.subList(Math.min(offset, found.size()),
                Math.min(offset + limit, found.size()));
        JsonObject body = okBody();
        body.addProperty("total_count", found.size());
        body.add("destination_info", gson.toJsonTree(page));
        return json(200, body);
    }

    private static boolean matches(Map<String, String> address, HttpUrl url, String key) {
        String wanted = url.queryParameter(key);
        return wanted == null || wanted.equals(address.get(key));
    }

    /** The asked keys that the member has; agreement_info is the agreed terms, a JSON array in a string. */
    private JsonObject userInfoJson(Set<String> keys) {
        JsonObject info = new JsonObject();
        for (String key : keys) {
            if (key.equals("agreement_info")) {
                JsonObject agreement = new JsonObject();
                agreement.addProperty("value", terms(agreedTerms).toString());
                info.add(key, agreement);
            } else if (userInfo.containsKey(key)) {
                info.addProperty(key, userInfo.get(key));
            }
        }
        return info;
    }

    private static JsonArray terms(Map<String, String> versions) {
        JsonArray array = new JsonArray();
        versions.forEach((service, version) -> {
            JsonObject term = new JsonObject();
            term.addProperty("agreement_service", service);
            term.addProperty("version_number", version);
            array.add(term);
        });
        return array;
    }

    /**
     * The ID token is a random opaque string mapped to its device secret, not a signed JWT with
     * claims as OpenID Connect defines it.
     */
    private String newIdToken(String deviceSecret) {
        String idToken = newToken();
        deviceSecretOfIdToken.put(idToken, deviceSecret);
        return idToken;
    }

    private String issue(Set<String> tokens) {
        String token = newToken();
        tokens.add(token);
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String s256(String verifier) {
        if (verifier == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bearer(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        HttpUrl parsed = HttpUrl.get("http://form/?" + body);
        for (String name : parsed.queryParameterNames()) {
            form.put(name, parsed.queryParameter(name));
        }
        return form;
    }

    private static JsonObject okBody() {
        JsonObject body = new JsonObject();
        body.addProperty("code", "00000");
        return body;
    }

    private MockResponse ok(String key, JsonElement value) {
        JsonObject body = okBody();
        body.add(key, value);
        return json(200, body);
    }

    private static MockResponse error(int status, String code, String error, String description) {
        JsonObject body = new JsonObject();
        if (code != null) {
            body.addProperty("code", code);
        }
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return json(status, body);
    }

    private static MockResponse json(int status, JsonObject body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
