// Stands in for the weather API (https://weather-api.example/api/owm), which can't be had here: it
// answers the widget's two paths from the table of places beside it.
// Run from the project root: java stubs/weather-api/WeatherApi.java PORT [places file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherApi
{
  record Place(String name, double lat, double lon, double kelvin, String description, String icon) {}
  
  private static final List<Place> places = new ArrayList<>();
  
  public static void main(String[] args) throws IOException
  {
    for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/weather-api/places.csv"))) {
      if (line.isBlank() || line.startsWith("#")) {
        continue;
      }
      String[] f = line.split(",");
      places.add(new Place(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4], f[5]));
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/api/owm/", WeatherApi::answer);
    server.start();
    System.out.println("weather API replacement on http://127.0.0.1:" + args[0] + "/api/owm");
  }
  
  private static void answer(HttpExchange exchange) throws IOException
  {
    // weather/{city}[/unit] or weather_loc/{lat}/{lon}[/unit]
    List<String> parts = new ArrayList<>(List.of(exchange.getRequestURI().getPath().substring("/api/owm/".length()).split("/")));
    String unit = parts.get(parts.size() - 1);
    if (unit.equals("metric") || unit.equals("imperial")) {
      parts.remove(parts.size() - 1);
    } else {
      unit = "";
    }
    Place place = null;
    try {
      if (parts.size() == 2 && parts.get(0).equals("weather")) {
        place = places.stream().filter(p -> p.name().equalsIgnoreCase(parts.get(1))).findFirst().orElse(null);
      } else if (parts.size() == 3 && parts.get(0).equals("weather_loc")) {
        double lat = Double.parseDouble(parts.get(1));
        double lon = Double.parseDouble(parts.get(2));
        place = places.stream().min((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon))).orElse(null);
      }
    } catch (NumberFormatException e) {
      // not a coordinate: answered as not found below
    }
    if (place == null) {
      send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
      return;
    }
    double temp = unit.equals("metric") ? place.kelvin() - 273.15
        : unit.equals("imperial") ? (place.kelvin() - 273.15) * 9 / 5 + 32 : place.kelvin();
    send(exchange, 200, String.format(Locale.ROOT,
        "{\"coord\":{\"lat\":%s,\"lon\":%s},\"weather\":[{\"description\":\"%s\",\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f},\"name\":\"%s\",\"cod\":200}",
        place.lat(), place.lon(), place.description(), place.icon(), temp, place.name()));
  }
  
  private static double distance(Place place, double lat, double lon)
  {
    return (place.lat() - lat) * (place.lat() - lat) + (place.lon() - lon) * (place.lon() - lon);
  }
  
  private static void send(HttpExchange exchange, int status, String json) throws IOException
  {
    byte[] body = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
