/*
 * Stand-in for the office's servers, written for Casas Cuidado from the app's own calls:
 *  - the SQL Server with the database Casas_Cuidado and its stored procedures, speaking as much
 *    TDS 7.1 as the jTDS 1.3.1 driver uses (login, then SQL batches in which the driver has
 *    written the parameters, as ConnectionClass asks with prepareSQL=0);
 *  - the web API behind api/CasasApi (GET casas, GET versions/casas).
 * It keeps its tables from a data file, runs the procedures for real (filtered by supervisor,
 * payloads parsed and stored, photos numbered) and records what it received in the record
 * folder (received.txt and the photos), where a run can read it back.
 *
 *   java stubs/server/office/OfficeServer.java SQL_PORT HTTP_PORT DATA_FILE RECORD_FOLDER
 */
package office;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficeServer implements Closeable {

    /** The tables of the data file: section name, then its rows by column name. */
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Path record;
    private final ServerSocket sqlSocket;
    private final HttpServer http;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private int photos;

    public static void main(String[] args) throws Exception {
        OfficeServer server = new OfficeServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Paths.get(args[2]), Paths.get(args[3]));
        System.out.println("SQL Server stand-in on port " + server.sqlPort() + ", web API on http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.httpPort() + "/api/");
    }

    public OfficeServer(int sqlPort, int httpPort, Path data, Path record) throws IOException {
        this.record = record;
        load(data);
        Files.createDirectories(record);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        sqlSocket = new ServerSocket(sqlPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String json = path.endsWith("/versions/casas") ? "{\"version\": \"" + first("versiones").get("version") + "\"}"
                    : path.endsWith("/casas") ? connectionData() : null;
            byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        Thread acceptor = new Thread(this::accept, "sql-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int sqlPort() {
        return sqlSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** What the procedures received and kept, one line each, as in received.txt. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        http.stop(0);
        sqlSocket.close();
        synchronized (clients) {
            for (Socket client : clients) client.close();
        }
    }

    // --- data file ----------------------------------------------------------------------------

    /** "[section]" starts a table, its next line names the columns, then rows; '|' separates. */
    private void load(Path data) throws IOException {
        List<Map<String, String>> table = null;
        String[] columns = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                table = new ArrayList<>();
                tables.put(line.substring(1, line.indexOf(']')), table);
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|");
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], i < values.length ? values[i] : "");
                table.add(row);
            }
        }
    }

    private List<Map<String, String>> table(String name) {
        return tables.getOrDefault(name, Collections.emptyList());
    }

    private Map<String, String> first(String name) {
        return table(name).get(0);
    }

    private String connectionData() {
        Map<String, String> login = first("login");
        return "{\"server\": \"" + InetAddress.getLoopbackAddress().getHostAddress() + "\", \"port\": \"" + sqlPort()
                + "\", \"user\": \"" + login.get("user") + "\", \"password\": \"" + login.get("password") + "\"}";
    }

    // --- TDS ----------------------------------------------------------------------------------

    private static final int LOGIN7 = 0x10, SQL_BATCH = 0x01, REPLY = 0x04;

    private void accept() {
        while (!sqlSocket.isClosed()) {
            try {
                Socket client = sqlSocket.accept();
                clients.add(client);
                Thread session = new Thread(() -> serve(client), "sql-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int type, status;
                do {
                    byte[] header = new byte[8];
                    in.readFully(header);
                    type = header[0];
                    status = header[1];
                    byte[] payload = new byte[((header[2] & 0xFF) << 8 | header[3] & 0xFF) - 8];
                    in.readFully(payload);
                    message.write(payload);
                } while ((status & 0x01) == 0);
                Tokens reply = new Tokens();
                if (type == LOGIN7) {
                    if (!login(message.toByteArray(), reply)) {
                        send(out, reply);
                        return;
                    }
                } else if (type == SQL_BATCH) {
                    batch(new String(message.toByteArray(), StandardCharsets.UTF_16LE), reply);
                } else {
                    // Packet types other than a login or an SQL batch, such as RPC calls or
                    // attention signals, end the session here without a reply, while SQL Server
                    // answers them.
                    return;
                }
                send(out, reply);
            }
        } catch (IOException ended) {
            // The client closed its connection.
        } finally {
            clients.remove(client);
        }
    }

    /** The reply in packets of at most 4096 bytes, the last one marked end of message. */
    private static void send(OutputStream out, Tokens reply) throws IOException {
        byte[] bytes = reply.toByteArray();
        int offset = 0, packet = 1;
        do {
            int size = Math.min(4088, bytes.length - offset);
            boolean last = offset + size == bytes.length;
            out.write(new byte[]{REPLY, (byte) (last ? 1 : 0), (byte) ((size + 8) >> 8), (byte) (size + 8), 0, 51, (byte) packet++, 0});
            out.write(bytes, offset, size);
            offset += size;
        } while (offset < bytes.length);
        out.flush();
    }

    private boolean login(byte[] login, Tokens reply) {
        String user = loginText(login, 40, false), password = loginText(login, 44, true);
        String database = loginText(login, 68, false);
        Map<String, String> account = first("login");
        // Only the one account in the data file's login section can log in, and its password is
        // compared as stored text, where SQL Server checks any of its logins.
        if (!user.equals(account.get("user")) || !password.equals(account.get("password"))) {
            reply.error(18456, 14, "Login failed for user '" + user + "'.");
            return false;
        }
        // A login that names no database is still accepted and put in Casas_Cuidado by the reply
        // below, where SQL Server would open the login's default database.
        if (!database.isEmpty() && !database.equalsIgnoreCase("Casas_Cuidado")) {
            reply.error(4060, 11, "Cannot open database \"" + database + "\" requested by the login.");
            return false;
        }
        Tokens change = new Tokens();
        change.b(1).bVarchar("Casas_Cuidado").bVarchar("master");
        reply.b(0xE3).s(change.size()).bytes(change.toByteArray());
        reply.b(0xE3).s(8).b(7).b(5).bytes(Tokens.COLLATION).b(0);
        Tokens ack = new Tokens();
        ack.b(1).bytes(new byte[]{0x71, 0, 0, 1}).bVarchar("Microsoft SQL Server").bytes(new byte[]{10, 0, 0, 0});
        reply.b(0xAD).s(ack.size()).bytes(ack.toByteArray());
        reply.done(0, 0);
        return true;
    }

    /** A string of the login record, whose offset and length stand at the given place. */
    private static String loginText(byte[] login, int place, boolean password) {
        int offset = (login[place] & 0xFF) | (login[place + 1] & 0xFF) << 8;
        int length = ((login[place + 2] & 0xFF) | (login[place + 3] & 0xFF) << 8) * 2;
        byte[] text = new byte[length];
        for (int i = 0; i < length; i++) {
            int b = login[offset + i] & 0xFF;
            // TDS hides the password: each byte's halves swapped, then XOR 0xA5.
            text[i] = (byte) (password ? ((b ^ 0xA5) << 4 | (b ^ 0xA5) >> 4) : b);
        }
        return new String(text, StandardCharsets.UTF_16LE);
    }

    private static final Pattern EXECUTE = Pattern.compile(
            "\\s*EXEC(?:UTE)?\\s+(?:Casas_Cuidado\\.)?(?:dbo\\.)?(\\w+)\\s*(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private void batch(String sql, Tokens reply) {
        Matcher execute = EXECUTE.matcher(sql);
        if (sql.trim().startsWith("SELECT @@MAX_PRECISION")) {
            // The driver's first batch after login.
            reply.columns("T");
            reply.row(38);
            reply.done(0x10, 1);
        } else if (!execute.matches()) {
            // Any batch that is neither the driver's precision query nor a single EXEC call gets
            // only a DONE token: nothing runs and no error comes back, unlike SQL Server, which
            // runs the statement or reports its syntax error.
            reply.done(0, 0);
        } else {
            try {
                procedure(execute.group(1), arguments(execute.group(2)), reply);
            } catch (RuntimeException ex) {
                // Any failure inside a procedure, such as a missing argument or a number that
                // doesn't parse, comes back as error 50000 at severity 16 with the procedure's
                // name, not as the error SQL Server would raise for the failing statement.
                reply.error(50000, 16, execute.group(1) + ": " + ex.getMessage());
            }
        }
    }

    /** The driver's literals: numbers, NULL and N'text' with '' for a quote. */
    static List<String> arguments(String text) {
        List<String> arguments = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == ',') {
                i++;
            } else if (c == '\'' || c == 'N' && text.startsWith("'", i + 1)) {
                StringBuilder value = new StringBuilder();
                i = text.indexOf('\'', i) + 1;
                while (true) {
                    if (i >= text.length()) throw new IllegalArgumentException("Unclosed quotation mark");
                    char d = text.charAt(i++);
                    if (d != '\'') value.append(d);
                    else if (text.startsWith("'", i)) value.append(text.charAt(i++));
                    else break;
                }
                arguments.add(value.toString());
            } else {
                int end = text.indexOf(',', i);
                end = end < 0 ? text.length() : end;
                String token = text.substring(i, end).trim();
                arguments.add(token.equalsIgnoreCase("NULL") ? null : token);
                i = end;
            }
        }
        return arguments;
    }

    // --- procedures ---------------------------------------------------------------------------

    private void procedure(String name, List<String> args, Tokens reply) {
        // Only these five procedure names exist, and they are matched case-sensitively, whereas
        // SQL Server under a case-insensitive database collation resolves a name whatever its
        // case.
        switch (name) {
            case "Valida_Login_Android": {
                int supervisor = 0;
                for (Map<String, String> row : table("supervisores")) {
                    if (row.get("usuario").equals(args.get(0)) && row.get("contrasena").equals(args.get(1))) {
                        supervisor = Integer.parseInt(row.get("supervisor"));
                    }
                }
                reply.columns("supervisor:I");
                reply.row(supervisor);
                reply.done(0x10, 1);
                break;
            }
            case "Consulta_Casas_Supervisor":
                select(houses(args.get(0)), reply, "casa:I", "descripcion:S", "nombre_madre:S", "direccion:S",
                        "colonia:S", "nombre_ciudad:S", "telefono:S", "tipo:S", "latitud:F", "longitud:F",
                        "ultima_visita:D", "numero_ninos:I", "total_ninos_casa:I");
                break;
            case "Consulta_Ninos_Supervisor": {
                List<String> houses = new ArrayList<>();
                for (Map<String, String> house : houses(args.get(0))) houses.add(house.get("casa"));
                List<Map<String, String>> children = new ArrayList<>();
                for (Map<String, String> child : table("ninos")) {
                    if (houses.contains(child.get("casa"))) children.add(child);
                }
                select(children, reply, "nino:I", "casa:I", "nombre_nino:S", "edad:S", "sexo:S", "foto_nino64:S",
                        "becado:B", "activo:B", "saldo:F", "fecha_nacimiento:D", "fecha_alta:D");
                break;
            }
            case "Consulta_Preguntas": {
                List<Map<String, String>> questions = new ArrayList<>();
                for (Map<String, String> question : table("preguntas")) {
                    if (question.get("encuesta").equals(args.get(0))) questions.add(question);
                }
                select(questions, reply, "pregunta:I", "segmento:I", "texto_pregunta:S", "observaciones:S",
                        "tipo_respuesta:S", "mensual:B", "bimensual:B");
                break;
            }
            case "Guarda_Encuestas_Android":
                reply.columns("exito:B");
                reply.row(saveSurveys(args.get(0), args.get(1), args.get(2), args.get(3)) ? 1 : 0);
                reply.done(0x10, 1);
                break;
            case "Guarda_Foto_Android": {
                byte[] jpeg = Base64.getMimeDecoder().decode(args.get(1));
                int photo;
                synchronized (this) {
                    photo = ++photos;
                }
                write(record.resolve("foto_" + photo + ".jpg"), jpeg);
                keep("foto|" + photo + "|" + args.get(0) + "|" + jpeg.length);
                reply.columns("foto:I");
                reply.row(photo);
                reply.done(0x10, 1);
                break;
            }
            default:
                reply.error(2812, 16, "Could not find stored procedure '" + name + "'.");
        }
    }

    private List<Map<String, String>> houses(String supervisor) {
        List<Map<String, String>> houses = new ArrayList<>();
        for (Map<String, String> house : table("casas")) {
            if (house.get("supervisor").equals(supervisor)) houses.add(house);
        }
        return houses;
    }

    private static void select(List<Map<String, String>> rows, Tokens reply, String... columns) {
        reply.columns(columns);
        for (Map<String, String> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String value = row.get(columns[i].substring(0, columns[i].indexOf(':')));
                values[i] = value == null || value.isEmpty() && !columns[i].endsWith(":S") ? null : value;
            }
            reply.row(values);
        }
        reply.done(0x10, rows.size());
    }

    private static final DateTimeFormatter VISIT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Houses "casa|mensual|bimensual|observaciones" and answers
     * "casa|pregunta|fecha_visita_inicio|texto_respuesta", each ended by 'Ç'. Either all of it
     * is kept or, when any part can't be taken, none.
     */
    private boolean saveSurveys(String supervisor, String survey, String housesPayload, String answersPayload) {
        List<String> lines = new ArrayList<>();
        try {
            List<String> houses = new ArrayList<>();
            for (Map<String, String> house : houses(supervisor)) houses.add(house.get("casa"));
            for (String[] visit : records(housesPayload, 4)) {
                if (!houses.contains(visit[0]) || !visit[1].matches("[01]") || !visit[2].matches("[01]")) {
                    throw new IllegalArgumentException("house " + String.join("|", visit));
                }
                lines.add("visita|" + supervisor + "|" + survey + "|" + String.join("|", visit));
            }
            for (String[] answer : records(answersPayload, 4)) {
                Integer.parseInt(answer[1]);
                LocalDateTime.parse(answer[2], VISIT_DATE);
                if (!houses.contains(answer[0])) throw new IllegalArgumentException("answer " + String.join("|", answer));
                lines.add("respuesta|" + supervisor + "|" + survey + "|" + String.join("|", answer));
            }
            if (lines.isEmpty()) throw new IllegalArgumentException("empty payload");
        } catch (RuntimeException ex) {
            keep("rechazado|Guarda_Encuestas_Android|" + ex.getMessage());
            return false;
        }
        lines.forEach(this::keep);
        return true;
    }

    private static List<String[]> records(String payload, int fields) {
        List<String[]> records = new ArrayList<>();
        for (String record : payload.split("Ç")) {
            if (record.isEmpty()) continue;
            String[] values = record.split("\\|", fields);
            if (values.length != fields) throw new IllegalArgumentException("record " + record);
            records.add(values);
        }
        return records;
    }

    private void keep(String line) {
        received.add(line);
        write(record.resolve("received.txt"), (line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void write(Path file, byte[] bytes) {
        try {
            Files.write(file, bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- tokens -------------------------------------------------------------------------------

    /** A reply being written: TDS tokens, little-endian. */
    static final class Tokens extends ByteArrayOutputStream {
        /** Latin1_General_CI_AS. */
        static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
        private char[] types;

        Tokens b(int value) {
            write(value);
            return this;
        }

        Tokens s(int value) {
            return b(value).b(value >> 8);
        }

        Tokens i(int value) {
            return s(value).s(value >> 16);
        }

        Tokens bytes(byte[] value) {
            write(value, 0, value.length);
            return this;
        }

        Tokens bVarchar(String value) {
            return b(value.length()).bytes(value.getBytes(StandardCharsets.UTF_16LE));
        }

        void done(int status, int count) {
            b(0xFD).s(status).s(0xC1).i(count);
        }

        void error(int number, int severity, String message) {
            Tokens error = new Tokens();
            error.i(number).b(1).b(severity).s(message.length()).bytes(message.getBytes(StandardCharsets.UTF_16LE))
                    .bVarchar("OFFICE").bVarchar("").s(1);
            b(0xAA).s(error.size()).bytes(error.toByteArray());
            done(0x02, 0);
        }

        /** Column metadata; each column is "name:type" with I int, T tinyint, S nvarchar,
         * F float, D datetime and B bit. */
        void columns(String... columns) {
            types = new char[columns.length];
            b(0x81).s(columns.length);
            for (int c = 0; c < columns.length; c++) {
                String[] column = columns[c].contains(":") ? columns[c].split(":") : new String[]{"", columns[c]};
                types[c] = column[1].charAt(0);
                s(0).s(1);
                switch (types[c]) {
                    case 'I': b(0x26).b(4); break;
                    case 'T': b(0x26).b(1); break;
                    case 'F': b(0x6D).b(8); break;
                    case 'D': b(0x6F).b(8); break;
                    case 'B': b(0x68).b(1); break;
                    default: b(0xE7).s(8000).bytes(COLLATION);
                }
                bVarchar(column[0]);
            }
        }

        void row(Object... values) {
            b(0xD1);
            for (int c = 0; c < values.length; c++) {
                String value = values[c] == null ? null : values[c].toString();
                if (value == null) {
                    if (types[c] == 'S') s(0xFFFF); else b(0);
                    continue;
                }
                switch (types[c]) {
                    case 'I': b(4).i(Integer.parseInt(value)); break;
                    case 'T': b(1).b(Integer.parseInt(value)); break;
                    case 'F': {
                        long bits = Double.doubleToLongBits(Double.parseDouble(value));
                        b(8).i((int) bits).i((int) (bits >> 32));
                        break;
                    }
                    case 'D': {
                        LocalDateTime moment = value.length() > 10 ? LocalDateTime.parse(value, VISIT_DATE)
                                : LocalDate.parse(value).atStartOfDay();
                        long days = ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), moment.toLocalDate());
                        long ticks = moment.toLocalTime().toNanoOfDay() * 3 / 10_000_000;
                        b(8).i((int) days).i((int) ticks);
                        break;
                    }
                    case 'B': b(1).b(value.equals("1") || value.equalsIgnoreCase("true") ? 1 : 0); break;
                    default: {
                        byte[] text = value.getBytes(StandardCharsets.UTF_16LE);
                        if (text.length > 8000) throw new IllegalArgumentException("text longer than 4000 characters");
                        s(text.length).bytes(text);
                    }
                }
            }
        }
    }
}
