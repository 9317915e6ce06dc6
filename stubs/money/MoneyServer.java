/*
 * Stand-in for the mobile-money server that the money transfer pages talk to. TCP on loopback,
 * one line per request and one per answer, each "<type> <JSON object>": login, the countries an
 * account can send to, a country's services and account types, a quote (the fee by the rule in
 * money.txt), the transfer (checked against the balance) and the report of the account's
 * transfers. Its accounts, countries and services come from money.txt. It is not the real server.
 */
package money;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MoneyServer implements AutoCloseable {

    private String currency = "";
    private BigDecimal smsCost = BigDecimal.ZERO;
    /** msisdn to {password, balance}. */
    private final Map<String, String[]> accounts = new HashMap<String, String[]>();
    /** msisdn to its transfers, as the report gives them. */
    private final Map<String, List<JSONObject>> transfers = new HashMap<String, List<JSONObject>>();
    /** {id, code, name}. */
    private final List<String[]> countries = new ArrayList<String[]>();
    /** {country id, transaction type, account types, fee percent, minimum fee}. */
    private final List<String[]> services = new ArrayList<String[]>();
    private final ServerSocket server;
    /** Accepts the connections; close() waits for it, so that the port is free again when close() returns. */
    private final Thread acceptor;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

    public MoneyServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/money/money.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (f[0].equals("currency")) {
                currency = f[1];
            } else if (f[0].equals("account")) {
                accounts.put(f[1], new String[] { f[2], f[3] });
            } else if (f[0].equals("country")) {
                countries.add(new String[] { f[1], f[2], f[3] });
            } else if (f[0].equals("service")) {
                services.add(new String[] { f[1], f[2], f[3], f[4], f[5] });
            } else if (f[0].equals("sms")) {
                smsCost = new BigDecimal(f[1]);
            } else if (f[0].equals("transfer")) {
                record(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
            }
        }
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "money-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                Thread session = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "money-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers each request line of one connection; the account logged in on it is kept here. */
    private void serve(Socket client) {
        String[] account = { null };
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                int space = line.indexOf(' ');
                String type = space < 0 ? line : line.substring(0, space);
                JSONObject answer;
                try {
                    answer = handle(account, type, new JSONObject(space < 0 ? "{}" : line.substring(space + 1)));
                } catch (JSONException | RuntimeException e) {
                    answer = refuse("Bad request");
                }
                out.write((type + " " + answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    synchronized JSONObject handle(String[] account, String type, JSONObject request) throws JSONException {
        switch (type) {
            case "login": {
                String[] found = accounts.get(request.optString("username"));
                if (found == null || !found[0].equals(request.optString("password"))) {
                    return refuse("Wrong user name or password");
                }
                account[0] = request.getString("username");
                return ok().put("currency", currency);
            }
            case "countries": {
                JSONArray msisdn = request.getJSONArray("msisdn");
                JSONArray list = new JSONArray();
                for (int i = 0; i < msisdn.length(); i++) {
                    if (!accounts.containsKey(msisdn.getString(i))) {
                        return refuse("No money account for " + msisdn.getString(i));
                    }
                }
                for (String[] c : countries) {
                    list.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("code", c[1]).put("name", c[2]));
                }
                return ok().put("countries", list);
            }
            case "services": {
                JSONArray list = new JSONArray();
                for (String[] s : services) {
                    if (s[0].equals(request.getString("country"))) {
                        list.put(new JSONObject().put("name", s[1]).put("accounts", new JSONArray(s[2].split(","))));
                    }
                }
                return list.length() == 0 ? refuse("No services for this country") : ok().put("services", list);
            }
            case "quote":
            case "transfer":
                return transfer(account[0], type.equals("transfer"), request);
            case "report": {
                if (account[0] == null) {
                    return refuse("Not logged in");
                }
                return ok().put("transfers", new JSONArray(transfers.getOrDefault(account[0], new ArrayList<JSONObject>())));
            }
            default:
                return refuse("Unknown request " + type);
        }
    }

    /** Prices the transfer in the request by its service's fee rule and, for a transfer, makes it. */
    private JSONObject transfer(String account, boolean make, JSONObject r) throws JSONException {
        String country = null;
        for (String[] c : countries) {
            if (c[0].equals(r.getString("country"))) {
                country = c[2];
            }
        }
        String[] service = null;
        for (String[] s : services) {
            if (s[0].equals(r.getString("country")) && s[1].equals(r.getString("service"))
                    && java.util.Arrays.asList(s[2].split(",")).contains(r.getString("account"))) {
                service = s;
            }
        }
        if (country == null || service == null) {
            return refuse("This service is not offered");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.getString("amount")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            return refuse("Enter an amount above zero");
        }
        BigDecimal fee = amount.multiply(new BigDecimal(service[3])).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                .max(new BigDecimal(service[4]));
        BigDecimal sms = r.optString("notification").length() > 0 ? smsCost : BigDecimal.ZERO;
        BigDecimal total = amount.add(fee).add(sms);
        if (!make) {
            return ok().put("total", total.toPlainString()).put("sms", sms.toPlainString())
                    .put("message", "Send " + amount + " " + currency + " to " + r.getString("number") + " in " + country
                            + " by " + service[1] + " (" + r.getString("account") + "), fee " + fee + " " + currency + ".");
        }
        if (account == null) {
            return refuse("Not logged in");
        }
        String[] held = accounts.get(account);
        BigDecimal balance = new BigDecimal(held[1]);
        if (balance.compareTo(total) < 0) {
            return refuse("Insufficient balance: " + balance + " " + currency);
        }
        held[1] = balance.subtract(total).toPlainString();
        record(account, LocalDate.now().toString(), country, service[1], r.getString("account"), r.getString("number"),
                amount.toPlainString(), "Completed");
        return ok().put("message", "Sent " + amount + " " + currency + " to " + r.getString("number") + ". Balance "
                + held[1] + " " + currency + ".");
    }

    private void record(String account, String date, String country, String service, String accountType, String number,
            String amount, String status) {
        if (!transfers.containsKey(account)) {
            transfers.put(account, new ArrayList<JSONObject>());
        }
        try {
            transfers.get(account).add(0, new JSONObject().put("date", date).put("country", country).put("service", service)
                    .put("account", accountType).put("number", number).put("amount", amount).put("status", status));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ok", true);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("ok", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops listening and drops every connection, as a server that goes away. */
    @Override
    public void close() {
        try {
            server.close();
            for (Socket client : clients) {
                client.close();
            }
            acceptor.join(5000);
        } catch (IOException e) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
