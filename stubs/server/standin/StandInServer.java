// Stand-in for the app's vendor server, for running and testing the app on this machine.
// It answers the app's XML calls under /medismart/zentaria/ (see helper/HttpManager.java and
// helper/XmlParserHelper.java), serves the media files the answers point to under /media/, and
// serves the four web pages the app opens in WebViews under /mobile/. JDK only, no frameworks.
//
// Start:  java stubs/server/standin/StandInServer.java stubs/server/data [port]   (port 18080)
// Tests:  StandInServer.start(port, dataDir), then reset() before each test; stop() to be a server that is down.
// Data:   <dataDir>/standin-data.txt (format and seed logins described at its top) and
//         <dataDir>/media/ (files served as http://<host>/media/<name>). Loaded at start and on
//         reset(); changes made by calls live in memory only. Codes, new passwords and invite
//         messages the real server would send by SMS are printed on stdout instead.
package standin;

import java.io.*;
import java.net.*;
import static java.nio.charset.StandardCharsets.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.*;

public class StandInServer {
  static final String API = "/medismart/zentaria/", DATA_FILE = "standin-data.txt", COOKIE = "saybebeapp_sid";
  private static StandInServer instance;

  static final class Member { int mnum; String id, pw, name, due, hp, cdtype, barcode, wmv; boolean mustChange; }
  static final class Invite {
    final int mnum; final String hp; String status, name;
    Invite(int mnum, String hp, String status, String name) { this.mnum = mnum; this.hp = hp; this.status = status; this.name = name; }
  }
  record Media(int mnum, String date, String place, String file, boolean converting) {}
  record Session(Member member, String hp) {}            // member == null: invite (phone) login
  record Req(String method, String path, Map<String, String> params) {
    public String toString() {
      return method + " " + path + (params.isEmpty() ? "" : " " + params.entrySet().stream()
          .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")));
    }
  }
  record Resp(int status, String type, byte[] body, String cookie) {}

  private final Path dataDir;
  private final ServerSocket socket;
  private final Thread acceptor;
  private final SecureRandom random = new SecureRandom();
  private String version, noticeId, noticeText;
  private final List<Member> members = new ArrayList<>();
  private final List<String> visits = new ArrayList<>();
  private final List<Invite> invites = new ArrayList<>();
  private final List<Media> photos = new ArrayList<>(), videos = new ArrayList<>();
  private final Map<String, Session> sessions = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final List<Req> log = new ArrayList<>();

  // --- public API

  /** Starts the server once per JVM; later calls return the running instance unchanged. */
  public static synchronized StandInServer start(int port, Path dataDir) {
    if (instance == null) {
      try { instance = new StandInServer(port, dataDir); }
      catch (IOException e) { throw new UncheckedIOException(e); }
    }
    return instance;
  }

  public static void main(String[] args) throws Exception {
    Path dir = Path.of(args.length > 0 ? args[0] : "stubs/server/data");
    StandInServer s = start(args.length > 1 ? Integer.parseInt(args[1]) : 18080, dir);
    System.out.println("[stand-in] serving http://localhost:" + s.port() + API + " with data from " + dir.toAbsolutePath());
    Thread.currentThread().join();
  }

  private StandInServer(int port, Path dataDir) throws IOException {
    this.dataDir = dataDir;
    reset();
    socket = new ServerSocket();
    socket.setReuseAddress(true);
    socket.bind(new InetSocketAddress(port));
    acceptor = daemon(this::acceptLoop);
  }

  private static Thread daemon(Runnable r) {
    Thread t = new Thread(r, "stand-in");
    t.setDaemon(true);              // a test JVM may exit while the server runs
    t.start();
    return t;
  }

  public int port() { return socket.getLocalPort(); }

  /** Closes the port, as a server that is down; the next start() makes a new one. */
  public void stop() throws IOException {
    synchronized (StandInServer.class) { if (instance == this) instance = null; }
    socket.close();
    try { acceptor.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
  }

  /** Reloads the data file and drops sessions, SMS codes and the request log. */
  public synchronized void reset() {
    members.clear(); visits.clear(); invites.clear(); photos.clear(); videos.clear();
    sessions.clear(); codes.clear(); log.clear();
    version = ""; noticeId = null; noticeText = null;
    List<String> lines;
    try { lines = Files.readAllLines(dataDir.resolve(DATA_FILE), UTF_8); }
    catch (IOException e) { throw new UncheckedIOException(e); }
    for (String line : lines) {
      line = line.strip();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] f = line.split("\\s*\\|\\s*", -1);
      switch (f[0]) {
        case "version" -> version = f[1];
        case "notice" -> { noticeId = f[1]; noticeText = f[2]; }
        case "visit" -> visits.add(f[1]);
        case "member" -> {
          Member m = new Member();
          m.mnum = Integer.parseInt(f[1]); m.id = f[2]; m.pw = f[3]; m.name = f[4]; m.due = dash(f[5]);
          m.hp = dash(f[6]); m.cdtype = f[7]; m.barcode = f[8]; m.wmv = f[9]; m.mustChange = f[10].equals("NEW");
          members.add(m);
        }
        case "invite" -> invites.add(new Invite(Integer.parseInt(f[1]), f[2], f[3], dash(f[4])));
        case "photo" -> photos.add(new Media(Integer.parseInt(f[1]), f[2], f[3], f[4], false));
        case "video" -> videos.add(new Media(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5].equals("converting")));
        default -> throw new IllegalArgumentException("bad line in " + DATA_FILE + ": " + line);
      }
    }
  }

  /** The last SMS code sent to this phone (what the user would read in the SMS), or null. */
  public synchronized String lastCode(String hp) { return codes.get(hp); }

  /** Requests seen since start/reset, oldest first, as "METHOD /path k=v&k=v" (values decoded). */
  public synchronized List<String> requests() { return log.stream().map(Req::toString).toList(); }

  /** Parameters of the latest request whose path ends with pathEnd, or null. */
  public synchronized Map<String, String> lastParams(String pathEnd) {
    for (int i = log.size() - 1; i >= 0; i--) if (log.get(i).path.endsWith(pathEnd)) return log.get(i).params;
    return null;
  }

  // --- HTTP

  private void acceptLoop() {
    while (!socket.isClosed()) {
      try {
        Socket s = socket.accept();
        daemon(() -> serve(s));
      } catch (IOException e) { if (!socket.isClosed()) e.printStackTrace(); }
    }
  }

  private void serve(Socket s) {
    try (s) {
      s.setSoTimeout(15000);
      InputStream in = new BufferedInputStream(s.getInputStream());
      String[] first = readLine(in).split(" ");
      if (first.length < 2) return;
      Map<String, String> headers = new HashMap<>();
      for (String h; !(h = readLine(in)).isEmpty(); ) {
        int c = h.indexOf(':');
        if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
      }
      byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0").trim()));  // no chunked bodies
      String method = first[0].toUpperCase(Locale.ROOT), target = first[1];
      int q = target.indexOf('?');
      String path = q < 0 ? target : target.substring(0, q);
      Map<String, String> params = new LinkedHashMap<>();
      if (q >= 0) parseForm(target.substring(q + 1), params);
      parseForm(new String(body, UTF_8), params);
      Resp r;
      try { r = handle(method, path, params, headers); }
      catch (RuntimeException e) { e.printStackTrace(); r = new Resp(500, "text/plain", bytes("server error"), null); }
      OutputStream out = new BufferedOutputStream(s.getOutputStream());
      String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error")
          + "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n"
          + (r.cookie == null ? "" : "set-cookie: " + COOKIE + "=" + r.cookie + "; path=/\r\n") + "\r\n";
      out.write(head.getBytes(ISO_8859_1));
      if (!method.equals("HEAD")) out.write(r.body);
      out.flush();
    } catch (IOException | RuntimeException e) { /* broken or odd connection: drop it */ }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1 && c != '\n'; ) if (c != '\r') b.write(c);
    return b.toString(ISO_8859_1);
  }

  /** Lenient form parsing: split on & and the first =, decode %xx and + where that works, else keep the raw text. */
  static void parseForm(String s, Map<String, String> into) {
    for (String pair : s.split("&")) {
      if (pair.isEmpty()) continue;
      int e = pair.indexOf('=');
      into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
    }
  }

  static String decode(String s) {
    try {
      String d = URLDecoder.decode(s, UTF_8);
      return d.indexOf('\uFFFD') >= 0 && s.indexOf('\uFFFD') < 0 ? s : d;   // %xx bytes that are not UTF-8
    } catch (IllegalArgumentException e) { return s; }                         // a '%' not followed by two hex digits
  }

  // --- routing

  synchronized Resp handle(String method, String path, Map<String, String> p, Map<String, String> h) throws IOException {
    log.add(new Req(method, path, Collections.unmodifiableMap(new LinkedHashMap<>(p))));
    String base = "http://" + h.getOrDefault("host", "localhost:" + port());
    Session ses = session(h.get("cookie"));
    if (path.startsWith(API)) {
      return switch (path.substring(API.length())) {
        case "smart_login_xml.asp" -> login(p);
        case "smart_send_sms_xml.asp" -> sendSms(p);
        case "smart_send_sms_ok_xml.asp" -> checkSms(p);
        case "smart_regist_xml.asp" -> register(p);
        case "smart_member_list_xml.asp" -> memberList(ses);
        case "smart_photo_list_xml.asp" -> mediaList(ses, p, base, "photo", null);
        case "smart_video_list_xml.asp" -> mediaList(ses, p, base, "movie", ".mp4");
        case "smart_wmv_list_xml.asp" -> mediaList(ses, p, base, "movie", ".wmv");
        case "smart_contact_list_xml.asp" -> contactList(ses);
        case "smart_change_status_xml.asp" -> changeStatus(ses, p);
        case "smart_invite_sms_xml.asp" -> inviteSms(ses, p);
        default -> notFound();
      };
    }
    if (path.startsWith("/media/")) return media(path.substring(7));
    boolean post = method.equals("POST");
    return switch (path) {
      case "/mobile", "/mobile/", "/mobile/index.asp" -> signupPage(post, p);
      case "/mobile/forgot.asp" -> forgotPage(post, p);
      case "/mobile/changepw.asp" -> changePwPage(post, p);
      case "/mobile/account.asp" -> accountPage(post, p, ses);
      default -> notFound();
    };
  }

  // --- XML calls

  private Resp login(Map<String, String> p) {
    String type = p.get("type"), hp = p.get("hp"), ver = attr("version", version);
    if ("invite".equals(type)) {
      if (blank(hp) || blank(p.get("version"))) return root("ERR");
      if (invites.stream().noneMatch(i -> i.hp.equals(hp))) return root("NO");
      String xml = "<root result=\"OK\" zentaria=\"N\"" + ver + ">" + memberXml(inviteeName(hp), "", "") + noticeXml() + "</root>";
      return new Resp(200, XML, bytes(XML_DECL + xml), newSession(new Session(null, hp)));
    }
    String id = p.get("userid"), pw = p.get("userpw");
    if (!"zentaria".equals(type) || blank(id) || blank(pw) || blank(p.get("version")) || blank(hp)) return root("ERR");
    Member m = memberById(id);
    if (m == null && visits.stream().anyMatch(id::equalsIgnoreCase)) return xml("<root result=\"NO\" zentaria=\"Y\"/>");
    if (m == null || !m.pw.equals(pw)) return xml("<root result=\"NO\" zentaria=\"N\"/>");
    if (!hp.equals("0") && isMobile(hp)) m.hp = hp;   // the phone certified on this device
    String xml = "<root result=\"OK\" zentaria=\"N\"" + attr("cdtype", m.cdtype) + attr("barcode_reg", m.barcode)
        + attr("wmvpolicy", m.wmv) + ver + ">" + memberXml(m.name, m.due, m.mustChange ? "NEW" : "") + noticeXml() + "</root>";
    return new Resp(200, XML, bytes(XML_DECL + xml), newSession(new Session(m, null)));
  }

  private Resp sendSms(Map<String, String> p) {
    String hp = p.get("hp");
    if (blank(hp)) return root("ERR");
    if (!isMobile(hp)) return root("NO");
    String code = String.format("%06d", random.nextInt(1_000_000));
    codes.put(hp, code);
    System.out.println("[stand-in] SMS to " + hp + ": certification code " + code);
    return root("OK");
  }

  private Resp checkSms(Map<String, String> p) {
    String hp = p.get("hp"), code = p.get("cer_num");
    if (blank(hp) || blank(code)) return root("ERR");
    return root(code.equals(codes.get(hp)) ? "OK" : "NO");
  }

  private Resp register(Map<String, String> p) {
    for (String k : List.of("name", "jumin1", "jumin2", "hp", "email", "agree1", "agree2", "agree3"))
      if (blank(p.get(k))) return root("ERR");
    if (!p.get("agree1").equals("1") || !p.get("agree2").equals("1")) return root("ERR");
    String hp = p.get("hp"), email = p.get("email");
    if (memberByHp(hp) != null || memberById(email) != null) return root("NO2");
    if (!validJumin(p.get("jumin1"), p.get("jumin2"))) return root("NO3");
    Member m = addMember(email, newPassword(), p.get("name"), "", hp);
    m.mustChange = true;
    System.out.println("[stand-in] SMS to " + hp + ": joined as " + email + ", password " + m.pw);
    return root("OK");
  }

  private Resp memberList(Session s) {
    if (s == null) return xml("<UserList result=\"ERR\"/>");
    StringBuilder b = new StringBuilder("<UserList result=\"OK\"" + attr("type", s.member == null ? "invite" : "zentaria") + ">");
    for (Member m : visible(s)) b.append("<invite>").append(el("mnum", "" + m.mnum)).append(el("name", m.name)).append("</invite>");
    return xml(b.append("</UserList>").toString());
  }

  /** Photo list (kind "photo") or movie list (kind "movie" with ext ".mp4" or ".wmv"), pages of 10. */
  private Resp mediaList(Session s, Map<String, String> p, String base, String kind, String ext) {
    String rootName = kind + "List", total = kind.equals("photo") ? "totalphoto" : "totalmovie";
    if (s == null || blank(p.get("mnum"))) return xml("<" + rootName + " result=\"ERR\"/>");
    Integer o = owner(s, p.get("mnum").strip());
    if (o == null) return xml("<" + rootName + " result=\"ERR\"/>");
    List<Media> all = (ext == null ? photos : videos).stream()
        .filter(m -> m.mnum == o && (ext == null || m.file.endsWith(ext))).toList();
    List<Media> ready = all.stream().filter(m -> !m.converting)
        .sorted(Comparator.comparing(Media::date).reversed()).toList();
    int page = 1, pages = (ready.size() + 9) / 10;
    try { page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim())); } catch (NumberFormatException e) { }
    StringBuilder b = new StringBuilder("<" + rootName + " result=\"OK\"" + attr("totalpage", "" + pages) + attr(total, "" + ready.size())
        + (ext == null ? "" : attr("diffcount", "" + (all.size() - ready.size()))) + ">");
    for (Media m : ready.subList(Math.min(ready.size(), (page - 1) * 10), Math.min(ready.size(), page * 10))) {
      String url = base + "/media/" + m.file, thumb = base + "/media/" + m.file.replaceAll("\\.[^.]+$", ".jpg");
      b.append('<').append(kind).append('>').append(el("date", m.date.replaceAll("[- ]", "\n"))).append(el("place", m.place));
      if (ext == null) b.append(el("ThumbnailUrl", url));
      else if (ext.equals(".wmv")) b.append(el("wmvUrl", url));
      else b.append(el("mp4Url", url)).append(el("ThumbnailUrl", thumb));
      b.append("</").append(kind).append('>');
    }
    return xml(b.append("</").append(rootName).append('>').toString());
  }

  /** Whose media a session asks for: mnum "0" is its own (-1, none, for a phone login), else a member it may see; null if not allowed. */
  private Integer owner(Session s, String mnum) {
    if (mnum.equals("0")) return s.member == null ? -1 : s.member.mnum;
    if (s.member != null && mnum.equals("" + s.member.mnum)) return s.member.mnum;
    return visible(s).stream().filter(m -> mnum.equals("" + m.mnum)).map(m -> m.mnum).findFirst().orElse(null);
  }

  private Resp contactList(Session s) {
    if (s == null) return xml("<contactList result=\"ERR\"/>");
    StringBuilder b = new StringBuilder("<contactList result=\"OK\">");
    for (Invite i : invites)
      if (s.member != null && i.mnum == s.member.mnum)
        b.append("<contact>").append(el("hp", i.hp)).append(el("status", i.status)).append(el("name", i.name)).append("</contact>");
    return xml(b.append("</contactList>").toString());
  }

  private Resp changeStatus(Session s, Map<String, String> p) {
    if (s == null || blank(p.get("hp")) || blank(p.get("status"))) return root("ERR");
    Invite i = s.member == null ? null : findInvite(s.member.mnum, p.get("hp"));
    if (i == null) return root("NO");
    i.status = p.get("status");
    return root("OK");
  }

  private Resp inviteSms(Session s, Map<String, String> p) {
    String hp = p.get("hp");
    if (s == null || blank(hp) || p.get("msg") == null) return root("ERR");
    if (s.member == null || !isMobile(hp) || hp.equals(s.member.hp)) return root("NO");
    Invite i = findInvite(s.member.mnum, hp);
    if (i == null) { Member who = memberByHp(hp); invites.add(new Invite(s.member.mnum, hp, "1", who == null ? "" : who.name)); }
    else i.status = "1";
    System.out.println("[stand-in] SMS to " + hp + " from " + s.member.id
        + (p.containsKey("hcode") ? " (hcode " + p.get("hcode") + ")" : "") + ": " + p.get("msg"));
    return root("OK");
  }

  private Resp media(String name) throws IOException {
    Path f = dataDir.resolve("media").resolve(name);
    if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(f)) return notFound();
    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    String type = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "mp4", "video/mp4", "wmv", "video/x-ms-wmv")
        .getOrDefault(ext, "application/octet-stream");
    return new Resp(200, type, Files.readAllBytes(f), null);
  }

  // --- web pages (WebViews)

  private Resp signupPage(boolean post, Map<String, String> p) {
    String title = "Join";
    String[] form = {"id", "ID", v(p, "id"), "pw", "Password", "", "name", "Name", v(p, "name"),
        "hp", "Mobile phone (digits)", v(p, "hp"), "babydue", "Due date (yyyy-mm-dd)", v(p, "babydue")};
    if (!post) return page(title, null, false, form);
    String id = v(p, "id").strip(), hp = v(p, "hp").strip();
    String err = blank(id) || blank(v(p, "pw")) || blank(v(p, "name")) || blank(hp) ? "Please fill in every field."
        : memberById(id) != null ? "That ID is already taken."
        : !isMobile(hp) ? "Please enter a mobile phone number (digits only)."
        : memberByHp(hp) != null ? "That phone number is already registered."
        : !validDate(v(p, "babydue").strip()) ? "Please enter the due date as yyyy-mm-dd." : null;
    if (err != null) return page(title, err, false, form);
    visits.removeIf(id::equalsIgnoreCase);
    addMember(id, v(p, "pw"), v(p, "name").strip(), v(p, "babydue").strip(), hp);
    return page(title, "Welcome! You can now log in as " + id + ".", true, null);
  }

  private Resp forgotPage(boolean post, Map<String, String> p) {
    String title = "Forgotten password";
    String[] form = {"id", "ID", v(p, "id"), "hp", "Mobile phone (digits)", v(p, "hp")};
    if (!post) return page(title, null, false, form);
    Member m = memberById(v(p, "id").strip());
    if (m == null || m.hp.isEmpty() || !m.hp.equals(v(p, "hp").strip()))
      return page(title, "No member has that ID and phone number.", false, form);
    m.pw = newPassword();
    m.mustChange = true;
    System.out.println("[stand-in] new password for " + m.id + ": " + m.pw);
    return page(title, "Your new password is " + m.pw + " . Please change it after logging in.", true, null);
  }

  private Resp changePwPage(boolean post, Map<String, String> p) {
    String title = "Change password";
    String[] form = {"id", "ID", v(p, "id"), "oldpw", "Current password", "", "newpw", "New password", ""};
    if (!post) return page(title, null, false, form);
    Member m = memberById(v(p, "id").strip());
    if (m == null || !m.pw.equals(v(p, "oldpw"))) return page(title, "The ID or current password is wrong.", false, form);
    if (v(p, "newpw").length() < 4) return page(title, "The new password needs at least 4 characters.", false, form);
    m.pw = v(p, "newpw");
    m.mustChange = false;
    return page(title, "Your password has been changed.", true, null);
  }

  private Resp accountPage(boolean post, Map<String, String> p, Session s) {
    String title = "My account";
    if (s == null || s.member == null) return page(title, "Please log in first.", true, null);
    Member m = s.member;
    String[] form = {"name", "Name", post ? v(p, "name") : m.name, "babydue", "Due date (yyyy-mm-dd)", post ? v(p, "babydue") : m.due};
    if (!post) return page(title, null, false, form);
    if (blank(v(p, "name")) || !validDate(v(p, "babydue").strip()))
      return page(title, "Please enter a name and the due date as yyyy-mm-dd.", false, form);
    m.name = v(p, "name").strip();
    m.due = v(p, "babydue").strip();
    return page(title, "Your account has been updated.", true, null);
  }

  /** A page with an optional form (triples of field name, label, value), an optional alert, and goto_login when done. */
  private static Resp page(String title, String alert, boolean done, String[] form) {
    StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>");
    if (done && alert != null) b.append("<p>").append(esc(alert)).append("</p>");
    if (form != null) {
      b.append("<form method=\"post\" action=\"\">");
      for (int i = 0; i < form.length; i += 3)
        b.append("<p><label>").append(esc(form[i + 1])).append("<br><input name=\"").append(form[i]).append("\" type=\"")
            .append(form[i].endsWith("pw") ? "password" : "text").append("\" value=\"").append(esc(form[i + 2])).append("\"></label></p>");
      b.append("<p><button type=\"submit\">OK</button></p></form>");
    }
    if (alert != null || done) {
      b.append("<script>");
      if (alert != null) b.append("alert('").append(alert.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")).append("');");
      if (done) b.append("if (window.android) window.android.goto_login();");
      b.append("</script>");
    }
    return new Resp(200, "text/html; charset=utf-8", bytes(b.append("</body></html>").toString()), null);
  }

  // --- helpers

  static final String XML = "text/xml; charset=utf-8", XML_DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

  private static Resp xml(String doc) { return new Resp(200, XML, bytes(XML_DECL + doc), null); }
  private static Resp root(String result) { return xml("<root result=\"" + result + "\"/>"); }
  private static Resp notFound() { return new Resp(404, "text/plain; charset=utf-8", bytes("not found"), null); }
  private static byte[] bytes(String s) { return s.getBytes(UTF_8); }
  private static String el(String name, String text) { return "<" + name + ">" + esc(text) + "</" + name + ">"; }
  private static String attr(String name, String value) { return " " + name + "=\"" + esc(value) + "\""; }
  private static String memberXml(String name, String due, String login) {
    return "<member>" + el("name", name) + el("babydue", due) + el("login", login) + "</member>";
  }
  private String noticeXml() { return noticeId == null ? "" : "<notice>" + el("id", noticeId) + el("text", noticeText) + "</notice>"; }
  private static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  private static boolean blank(String s) { return s == null || s.isBlank(); }
  private static String v(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }
  private static String dash(String s) { return s.equals("-") ? "" : s; }
  static boolean isMobile(String hp) { return hp != null && hp.matches("01\\d{8,9}"); }

  static boolean validDate(String s) {
    try { LocalDate.parse(s); return s.length() == 10; } catch (RuntimeException e) { return false; }
  }

  /** jumin1: a real yymmdd date (19yy or 20yy); jumin2: exactly seven digits. */
  static boolean validJumin(String j1, String j2) {
    if (!j1.matches("\\d{6}") || !j2.matches("\\d{7}")) return false;
    int yy = Integer.parseInt(j1.substring(0, 2)), mm = Integer.parseInt(j1.substring(2, 4)), dd = Integer.parseInt(j1.substring(4));
    for (int century : new int[]{1900, 2000})
      try { LocalDate.of(century + yy, mm, dd); return true; } catch (RuntimeException e) { }
    return false;
  }

  private Member memberById(String id) { return members.stream().filter(m -> m.id.equalsIgnoreCase(id)).findFirst().orElse(null); }
  private Member memberByHp(String hp) { return members.stream().filter(m -> !m.hp.isEmpty() && m.hp.equals(hp)).findFirst().orElse(null); }
  private Invite findInvite(int mnum, String hp) {
    return invites.stream().filter(i -> i.mnum == mnum && i.hp.equals(hp)).findFirst().orElse(null);
  }

  /** Members who invited this phone, by member number. */
  private List<Member> inviters(String hp) {
    if (blank(hp)) return List.of();
    Set<Integer> nums = invites.stream().filter(i -> i.hp.equals(hp)).map(i -> i.mnum).collect(Collectors.toSet());
    return members.stream().filter(m -> nums.contains(m.mnum)).sorted(Comparator.comparingInt(m -> m.mnum)).toList();
  }

  /** Members whose ultrasound this session may see: those who invited its phone (a member's certified phone). */
  private List<Member> visible(Session s) {
    return inviters(s.member == null ? s.hp : s.member.hp).stream().filter(m -> m != s.member).toList();
  }

  /** Name given to an invite login: the invitee's name in the first invite record that has one, else the phone. */
  private String inviteeName(String hp) {
    return invites.stream().filter(i -> i.hp.equals(hp) && !i.name.isEmpty()).map(i -> i.name).findFirst().orElse(hp);
  }

  private Member addMember(String id, String pw, String name, String due, String hp) {
    Member m = new Member();
    m.mnum = members.stream().mapToInt(x -> x.mnum).max().orElse(0) + 1;
    m.id = id; m.pw = pw; m.name = name; m.due = due; m.hp = hp; m.cdtype = "N"; m.barcode = "Y"; m.wmv = "0";
    members.add(m);
    return m;
  }

  private String newSession(Session s) {
    String sid = new java.math.BigInteger(96, random).toString(36);
    sessions.put(sid, s);
    return sid;
  }

  /** Finds a known session in a cookie header such as "saybebeapp_sid=abc; " (lenient about spaces and order). */
  private Session session(String cookie) {
    if (cookie == null) return null;
    for (String part : cookie.split(";")) {
      String[] kv = part.strip().split("=", 2);
      if (kv.length == 2 && kv[0].startsWith("saybebeapp") && sessions.containsKey(kv[1].strip())) return sessions.get(kv[1].strip());
    }
    return null;
  }

  private String newPassword() {
    String chars = "abcdefghjkmnpqrstuvwxyz23456789";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
    return b.toString();
  }
}
