/*
 * Stand-in for the app's REST API (the real back-end can't be had here): a small HTTP server on
 * this machine with only the endpoints that the app calls. Users, routes, fares and vehicle types
 * come from stubs/api-data.json; bookings, seats, payments, feedback, tokens and passwords are kept
 * in memory. Its payment portal is a plain stand-in that answers unpaid; only a test's own call to
 * markPaid marks a booking paid.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apistub.ApiServer
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {
    public static final int DEFAULT_PORT = 8089;
    private static final String UNAUTHORIZED = "Authorization has been denied for this request.";

    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, String> transactions = new HashMap<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    private final HttpServer server;
    private int nextBookingId = 100001;

    /** One booking: the trip, the passenger and the seats by number with their gender. */
    static class Booking {
        String id, terminal, routeMask, dateMask, date, time, dropPoint, fromCity, toCity;
        String name, contactNo, cnic, email, owner, pid = "";
        int fare;
        TreeMap<Integer, String> seats = new TreeMap<>();
    }

    public ApiServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("Users")) {
            users.put(user.getAsJsonObject().get("Email").getAsString().toLowerCase(Locale.ROOT), user.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ApiServer(port);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
    }

    public void stop() {
        server.stop(0);
    }

    /** The only way to mark a booking paid: a test's own call. Returns the booking's new Pid. */
    public synchronized String markPaid(String bookingId) {
        Booking booking = bookings.get(bookingId);
        booking.pid = "P" + booking.id;
        return booking.pid;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String user = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
            switch (path) {
                case "/Login":
                    login(exchange, form(body));
                    return;
                case "/PaymentPortal":
                    String bookingId = transactions.get(form(body).get("TransactionID"));
                    send(exchange, 200, "text/html", "<html><body><h3>Payment portal (stand-in)</h3><p>"
                            + (bookingId == null ? "Unknown transaction." : "Booking " + bookingId
                            + " is not paid: no payment service is connected here.") + "</p></body></html>");
                    return;
                case "/api/v2/ForgotPassword":
                    String email = query.getOrDefault("email", "");
                    boolean known = users.containsKey(email.toLowerCase(Locale.ROOT));
                    reply(exchange, known ? 200 : 404, known
                            ? "Password reset instructions have been sent to " + email + "."
                            : "No account is registered with " + email + ".", null);
                    return;
                case "/api/v2/GetRoutesSchedulesAndFaresAnonymous":
                    reply(exchange, 200, "Success", routes());
                    return;
                case "/api/v2/GetSelectedSeatsInformationAnonymous":
                    reply(exchange, 200, "Success", selectedSeats(JsonParser.parseString(body).getAsJsonObject()));
                    return;
                case "/api/v2/DoReservationAnonymous":
                    reserve(exchange, JsonParser.parseString(body).getAsJsonObject(), null);
                    return;
                case "/api/v2/MyTicketsAnonymous":
                    JsonArray tickets = new JsonArray();
                    for (JsonElement q : JsonParser.parseString(body).getAsJsonArray()) {
                        Booking booking = bookingOf(q.getAsJsonObject());
                        if (booking != null) {
                            tickets.add(ticket(booking));
                        }
                    }
                    reply(exchange, 200, "Success", tickets);
                    return;
                case "/api/v2/PaymentRegistration":
                    registerPayment(exchange, bookingOf(JsonParser.parseString(body).getAsJsonObject()));
                    return;
                case "/api/v2/CancelTicket":
                    Booking cancelled = bookingOf(JsonParser.parseString(body).getAsJsonObject());
                    if (cancelled == null) {
                        reply(exchange, 404, "Ticket not found.", null);
                    } else {
                        bookings.remove(cancelled.id);
                        reply(exchange, 200, "Ticket " + cancelled.id + " has been cancelled.", null);
                    }
                    return;
                default:
                    break;
            }
            if (!path.startsWith("/api/v2/") || !authenticated(path)) {
                send(exchange, 404, "application/json", "{\"Message\":\"No endpoint " + path + "\"}");
            } else if (user == null) {
                send(exchange, 401, "application/json", "{\"Message\":\"" + UNAUTHORIZED + "\"}");
            } else if (path.equals("/api/v2/GetRoutesSchedulesAndFares")) {
                reply(exchange, 200, "Success", routes());
            } else if (path.equals("/api/v2/GetSelectedSeatsInformation")) {
                reply(exchange, 200, "Success", selectedSeats(JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.equals("/api/v2/DoReservation")) {
                reserve(exchange, JsonParser.parseString(body).getAsJsonObject(), user);
            } else if (path.equals("/api/v2/MyTickets")) {
                JsonArray tickets = new JsonArray();
                for (Booking booking : bookings.values()) {
                    if (user.equals(booking.owner)) {
                        tickets.add(ticket(booking));
                    }
                }
                reply(exchange, 200, "Success", tickets);
            } else if (path.equals("/api/v2/Feedback")) {
                JsonObject entry = new Gson().toJsonTree(query).getAsJsonObject();
                entry.addProperty("user", user);
                feedback.add(entry);
                reply(exchange, 200, "Thank you for your feedback, " + query.get("name") + ".", null);
            } else {
                changePassword(exchange, user, JsonParser.parseString(body).getAsJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", "{\"Message\":\"" + e + "\"}");
        }
    }

    private static boolean authenticated(String path) {
        return path.matches("/api/v2/(GetRoutesSchedulesAndFares|GetSelectedSeatsInformation|DoReservation"
                + "|MyTickets|Feedback|ChangePassword)");
    }

    private String userOf(String authorization) {
        if (authorization == null || !authorization.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
            return null;
        }
        return tokens.get(authorization.substring("bearer ".length()));
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = users.get(form.getOrDefault("username", "").toLowerCase(Locale.ROOT));
        if (!"password".equals(form.get("grant_type")) || user == null
                || !user.get("Password").getAsString().equals(form.get("password"))) {
            send(exchange, 400, "application/json", "{\"Message\":\"The email or password is incorrect.\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("Email").getAsString().toLowerCase(Locale.ROOT));
        JsonObject answer = user.deepCopy();
        answer.remove("Email");
        answer.remove("Password");
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", "86399");
        send(exchange, 200, "application/json", answer.toString());
    }

    private void changePassword(HttpExchange exchange, String email, JsonObject body) throws IOException {
        JsonObject user = users.get(email);
        String newPassword = text(body, "NewPassword");
        if (!user.get("Password").getAsString().equals(text(body, "OldPassword"))) {
            reply(exchange, 400, "Your current password is incorrect.", null);
        } else if (newPassword.isEmpty() || !newPassword.equals(text(body, "ConfirmPassword"))) {
            reply(exchange, 400, "The new password and its confirmation do not match.", null);
        } else {
            user.addProperty("Password", newPassword);
            reply(exchange, 200, "Your password has been changed.", null);
        }
    }

    /** The schedule answer: every destination gets one schedule a day from today on. */
    private JsonObject routes() {
        JsonArray departures = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("Departures")) {
            JsonObject departure = d.getAsJsonObject().deepCopy();
            for (JsonElement t : departure.getAsJsonArray("Destinations")) {
                JsonObject destination = t.getAsJsonObject();
                JsonArray schedules = new JsonArray();
                for (JsonElement day : destination.remove("Days").getAsJsonArray()) {
                    LocalDate date = LocalDate.now().plusDays(day.getAsInt());
                    JsonObject schedule = new JsonObject();
                    schedule.addProperty("Date", date.toString());
                    schedule.addProperty("DateMask", date.toString().replace("-", ""));
                    schedule.add("DeptTimes", destination.get("DeptTimes").deepCopy());
                    schedules.add(schedule);
                }
                destination.remove("DeptTimes");
                destination.add("Schedules", schedules);
            }
            departures.add(departure);
        }
        JsonObject answer = new JsonObject();
        answer.add("Departures", departures);
        answer.add("VehicleTypes", data.get("VehicleTypes"));
        return answer;
    }

    private JsonObject selectedSeats(JsonObject query) {
        JsonArray seats = new JsonArray();
        for (Booking booking : bookings.values()) {
            if (sameTrip(booking, query)) {
                for (Map.Entry<Integer, String> seat : booking.seats.entrySet()) {
                    JsonObject info = new JsonObject();
                    info.addProperty("Gender", seat.getValue());
                    info.addProperty("IsReserved", true);
                    info.addProperty("SeatCount", 1);
                    info.addProperty("SeatNo", seat.getKey());
                    seats.add(info);
                }
            }
        }
        JsonObject answer = query.deepCopy();
        answer.add("SelectedSeatCollection", seats);
        return answer;
    }

    private static boolean sameTrip(Booking booking, JsonObject query) {
        return booking.terminal.equals(text(query, "TerminalId")) && booking.routeMask.equals(text(query, "RouteCode"))
                && booking.dateMask.equals(text(query, "DepartureDate")) && booking.time.equals(text(query, "DepartureTime"));
    }

    private void reserve(HttpExchange exchange, JsonObject query, String owner) throws IOException {
        Booking booking = new Booking();
        booking.terminal = text(query, "TerminalId");
        booking.routeMask = text(query, "RouteCode");
        booking.dateMask = text(query, "DepartureDate");
        booking.time = text(query, "DepartureTime");
        booking.dropPoint = text(query, "DropPoint");
        booking.name = text(query, "Name");
        booking.contactNo = text(query, "ContactNo");
        booking.cnic = text(query, "Cnic");
        booking.email = text(query, "Email");
        booking.owner = owner;
        if (!findTrip(booking)) {
            reply(exchange, 404, "This schedule is no longer available.", null);
            return;
        }
        List<Integer> taken = new ArrayList<>();
        for (JsonElement s : query.getAsJsonArray("SelectedSeatCollection")) {
            int seatNo = Integer.parseInt(text(s.getAsJsonObject(), "SeatNo"));
            booking.seats.put(seatNo, "Mr".equals(text(s.getAsJsonObject(), "Gender")) ? "M" : "F");
            for (Booking other : bookings.values()) {
                if (sameTrip(other, query) && other.seats.containsKey(seatNo)) {
                    taken.add(seatNo);
                }
            }
        }
        if (booking.seats.isEmpty()) {
            reply(exchange, 400, "Please select at least one seat.", null);
            return;
        }
        if (!taken.isEmpty()) {
            reply(exchange, 409, "Seat(s) " + joined(taken) + " already booked. Please choose other seats.", null);
            return;
        }
        booking.id = String.valueOf(nextBookingId++);
        bookings.put(booking.id, booking);
        int total = booking.fare * booking.seats.size();
        String receipt = "<html><body><h3>Seats reserved</h3>"
                + "<p>Booking ID: <b>" + booking.id + "</b></p>"
                + "<p>Name: " + escape(booking.name) + "</p>"
                + "<p>Route: " + escape(booking.fromCity + " - " + booking.toCity) + " (" + escape(booking.dropPoint) + ")</p>"
                + "<p>Departure: " + booking.date + " " + escape(booking.time) + "</p>"
                + "<p>Seats: " + joined(booking.seats.keySet()) + "</p>"
                + "<p>Total fare: Rs. " + total + "/-</p>"
                + "<p>Purchase the ticket from My Tickets before departure.</p></body></html>";
        JsonObject answer = new JsonObject();
        answer.addProperty("Res1", "Reserved");
        answer.addProperty("Res2", String.valueOf(total));
        answer.addProperty("BookingId", booking.id);
        reply(exchange, 200, receipt, answer);
    }

    /** Fills the booking's cities, date and fare from the data file; false when there is no such trip. */
    private boolean findTrip(Booking booking) {
        for (JsonElement d : data.getAsJsonArray("Departures")) {
            if (!d.getAsJsonObject().get("TerminalMask").getAsString().equals(booking.terminal)) {
                continue;
            }
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("Destinations")) {
                JsonObject destination = t.getAsJsonObject();
                if (!destination.get("RouteMask").getAsString().equals(booking.routeMask)) {
                    continue;
                }
                Integer vehicleType = null;
                for (JsonElement time : destination.getAsJsonArray("DeptTimes")) {
                    if (time.getAsJsonObject().get("DeptTime").getAsString().equals(booking.time)) {
                        vehicleType = time.getAsJsonObject().get("VehicleTypeId").getAsInt();
                    }
                }
                boolean dayFound = false;
                for (JsonElement day : destination.getAsJsonArray("Days")) {
                    LocalDate date = LocalDate.now().plusDays(day.getAsInt());
                    if (date.toString().replace("-", "").equals(booking.dateMask)) {
                        booking.date = date.toString();
                        dayFound = true;
                    }
                }
                for (JsonElement p : destination.getAsJsonArray("Droppoints")) {
                    if (!p.getAsJsonObject().get("Name").getAsString().equals(booking.dropPoint)) {
                        continue;
                    }
                    for (JsonElement f : p.getAsJsonObject().getAsJsonArray("VehicleTypeWiseFares")) {
                        if (dayFound && vehicleType != null && f.getAsJsonObject().get("VehicleTypeId").getAsInt() == vehicleType) {
                            booking.fare = f.getAsJsonObject().get("Fare").getAsInt();
                            booking.fromCity = d.getAsJsonObject().get("FromCity").getAsString();
                            booking.toCity = destination.get("ToCity").getAsString();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The booking that a query's ReservationCode names, when its CellNo matches. */
    private Booking bookingOf(JsonObject query) {
        Booking booking = bookings.get(text(query, "ReservationCode"));
        return booking != null && booking.contactNo.equals(text(query, "CellNo")) ? booking : null;
    }

    private JsonObject ticket(Booking booking) throws ParseException {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("BookingId", booking.id);
        ticket.addProperty("Route", booking.fromCity + "-" + booking.toCity);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US)
                .format(new SimpleDateFormat("hh:mm a", Locale.US).parse(booking.time));
        ticket.addProperty("DeptDateTime", booking.date + "T" + time);
        ticket.addProperty("DropPoint", booking.dropPoint);
        ticket.addProperty("ExpiryTime", 30);
        ticket.addProperty("SeatNo", joined(booking.seats.keySet()).replace(" ", ""));
        ticket.addProperty("Fare", String.valueOf(booking.fare * booking.seats.size()));
        ticket.addProperty("TicketType", booking.pid.isEmpty() ? "Reserved" : "Purchased");
        ticket.addProperty("Pid", booking.pid);
        return ticket;
    }

    private void registerPayment(HttpExchange exchange, Booking booking) throws IOException {
        if (booking == null) {
            reply(exchange, 404, "Ticket not found.", null);
        } else if (!booking.pid.isEmpty()) {
            reply(exchange, 400, "This ticket is already purchased.", null);
        } else {
            String transactionId = UUID.randomUUID().toString();
            transactions.put(transactionId, booking.id);
            JsonObject transaction = new JsonObject();
            transaction.addProperty("TransactionID", transactionId);
            transaction.addProperty("PaymentPortal", "http://127.0.0.1:" + server.getAddress().getPort() + "/PaymentPortal");
            JsonObject answer = new JsonObject();
            answer.add("Transaction", transaction);
            reply(exchange, 200, "Success", answer);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String joined(Iterable<Integer> numbers) {
        StringBuilder text = new StringBuilder();
        for (Integer number : numbers) {
            text.append(text.length() == 0 ? "" : ", ").append(number);
        }
        return text.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** The API's envelope: Code, Message and Data, always with HTTP 200. */
    private static void reply(HttpExchange exchange, int code, String message, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("Code", code);
        envelope.addProperty("Message", message);
        envelope.add("Data", data);
        send(exchange, 200, "application/json", new Gson().toJson(envelope));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
