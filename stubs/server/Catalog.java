/*
 * Part of the stand-in for the app's remote HTTP API (R.string.api_production), which cannot be had.
 * Holds the data of data.json and answers the API's queries on it: filtering, matching, sorting and
 * paging, in the JSON shapes the app's parsers read.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

@SuppressWarnings("unchecked")
final class Catalog {
	static final String[] TYPES = { "list", "article", "place", "video" };
	/** The city id the app adds to every city parameter: items for all cities. */
	private static final String NATIONAL = "95995";
	/** Keys of data.json used only here; they are never sent. */
	private static final Set<String> SERVER_KEYS = new LinkedHashSet<String>(Arrays.asList("city_ids", "vertical_ids",
			"category_ids", "types", "place_ids", "mentioned_place_ids", "mentioned_list_ids", "time_zone"));
	private static final String[] SCORE_PARAMS = { null, "score_food", "score_decor", "score_service", "score_appeal",
			"score_atmosphere", "score_quality", "score_facilities" };
	private static final List<String> PRICE_LEVELS = Arrays.asList("I", "M", "E", "VE");
	/** Starting radius of location_near in miles; it doubles up to MAX_RADIUS while fewer than NEAR_MINIMUM places match. */
	private static final double NEAR_RADIUS = 2, MAX_RADIUS = 64;
	private static final int NEAR_MINIMUM = 5;

	private final List<Map<String, Object>> cities;
	private final Map<String, Object> categories;
	private final List<Map<String, Object>> items;
	private final Map<String, Object> appVersions;
	private final Map<String, Map<String, Object>> byTypeAndId = new HashMap<String, Map<String, Object>>();

	/** Reads data.json; strings starting with /images/ become absolute URLs under base (which ends with /). */
	Catalog(File file, String base) throws IOException {
		Map<String, Object> root = (Map<String, Object>) expand(
				Json.parse(new String(Files.readAllBytes(file.toPath()), "UTF-8")), base);
		cities = (List<Map<String, Object>>) (List<?>) root.get("cities");
		categories = (Map<String, Object>) root.get("categories");
		items = (List<Map<String, Object>>) (List<?>) root.get("items");
		appVersions = (Map<String, Object>) root.get("app_versions");
		for (Map<String, Object> item : items)
			byTypeAndId.put(text(item, "obj_type") + "/" + text(item, "id"), item);
	}

	private static Object expand(Object value, String base) {
		if (value instanceof String && ((String) value).startsWith("/images/"))
			return base + ((String) value).substring(1);
		if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
				entry.setValue(expand(entry.getValue(), base));
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++)
				list.set(i, expand(list.get(i), base));
		}
		return value;
	}

	// ---- endpoints ----

	Map<String, Object> cities() {
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> city : cities)
			data.add(strip(city));
		Map<String, Object> response = success(data);
		response.put("count", data.size());
		return response;
	}

	Map<String, Object> categories(Map<String, String> params) {
		boolean mobileOnly = "true".equalsIgnoreCase(params.get("is_mobile")) || "1".equals(params.get("is_mobile"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : categories.entrySet()) {
			List<Object> kept = new ArrayList<Object>();
			for (Object category : (List<Object>) entry.getValue()) {
				if (!mobileOnly || Boolean.TRUE.equals(((Map<String, Object>) category).get("is_mobile")))
					kept.add(category);
			}
			data.put(entry.getKey(), kept);
		}
		return success(data);
	}

	Map<String, Object> collection(Map<String, String> params) {
		Set<String> citySet = split(params.get("city"));
		Set<String> types = split(params.get("type"));
		if (types == null)
			types = split("list|video|article"); // the app's default type
		String vertical = params.get("vertical");
		String verticalTitle = vertical == null ? null : verticalTitle(vertical, citySet);
		String category = params.get("category");
		List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (!inCities(item, citySet) || !types.contains(text(item, "obj_type")))
				continue;
			if (vertical != null && !hasVertical(item, vertical, verticalTitle))
				continue;
			if (category != null && !strings(item, "category_ids").contains(category))
				continue;
			matches.add(item);
		}
		Collections.sort(matches, NEWEST_FIRST);
		Map<String, Object> response = success(summaries(page(matches, params, 10), null));
		response.put("count", matches.size());
		return response;
	}

	Map<String, Object> filterPlaces(Map<String, String> params) {
		Set<String> citySet = split(params.get("city"));
		List<String> tokens = tokens(params.get("query"));
		String vertical = params.get("vertical");
		String verticalTitle = vertical == null ? null : verticalTitle(vertical, citySet);

		List<Map<String, Object>> queried = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if ("place".equals(text(item, "obj_type")) && inCities(item, citySet) && relevance(item, tokens) >= 0)
				queried.add(item);
		}
		List<Map<String, Object>> scoped = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : queried) {
			if (vertical == null || text(place, "vertical").equalsIgnoreCase(verticalTitle))
				scoped.add(place);
		}
		Map<String, Object> refinements = refinements(scoped, queried, citySet);

		Set<String> wantedTypes = lowerSplit(params.get("types"));
		Set<String> wantedHoods = lowerSplit(params.get("neighborhoods"));
		Set<String> wantedKfts = split(params.get("kft"));
		Double maxCost = number(params.get("cost"));
		int maxPrice = PRICE_LEVELS.indexOf(params.get("score_cost"));
		double[] box = coordinates(params.get("location_box"), 4);
		double[] near = coordinates(params.get("location_near"), 2);

		List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : scoped) {
			boolean ok = true;
			for (int i = 1; i < SCORE_PARAMS.length && ok; i++) {
				Double minimum = number(params.get(SCORE_PARAMS[i]));
				Double score = number(strings(place, "scores").get(i));
				ok = minimum == null || (score != null && score >= minimum);
			}
			Double cost = number(text(place, "cost"));
			ok = ok && (maxCost == null || cost == null || cost <= maxCost);
			int price = PRICE_LEVELS.indexOf(text(place, "price_level"));
			ok = ok && (maxPrice < 0 || price < 0 || price <= maxPrice);
			ok = ok && (wantedTypes == null || !Collections.disjoint(wantedTypes, lower(strings(place, "types"))));
			ok = ok && (wantedHoods == null || wantedHoods.contains(text(place, "neighborhood").toLowerCase(Locale.US)));
			ok = ok && (wantedKfts == null || kftIds(place).containsAll(wantedKfts));
			ok = ok && (box == null || inBox(place, box));
			if (ok)
				matches.add(place);
		}

		double[] origin = near;
		if (origin == null && box != null)
			origin = new double[] { (box[0] + box[2]) / 2, (box[1] + box[3]) / 2 };
		if (origin == null)
			origin = cityCentre(citySet);
		final Map<Map<String, Object>, Double> distances = distances(matches, origin);
		if (near != null) {
			// "Nearby": the smallest radius from NEAR_RADIUS up that holds NEAR_MINIMUM places
			double radius = NEAR_RADIUS;
			while (radius < MAX_RADIUS && countWithin(matches, distances, radius) < NEAR_MINIMUM)
				radius *= 2;
			List<Map<String, Object>> within = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> place : matches) {
				if (distances.get(place) <= radius)
					within.add(place);
			}
			matches = within;
		}
		sortPlaces(matches, params.get("orderby"), !"asc".equalsIgnoreCase(params.get("sort")), distances);

		Map<String, Object> response = success(summaries(page(matches, params, 50), near == null ? null : distances));
		response.put("count", matches.size());
		response.put("refinements", refinements);
		return response;
	}

	Map<String, Object> search(Map<String, String> params) {
		Set<String> citySet = split(params.get("city"));
		final List<String> tokens = tokens(params.get("query"));
		Set<String> types = split(params.get("type"));
		double[] near = coordinates(params.get("location_near"), 2);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String type : TYPES) {
			if (types != null && !types.contains(type))
				continue;
			final Map<Map<String, Object>, Integer> scores = new HashMap<Map<String, Object>, Integer>();
			List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : items) {
				if (!type.equals(text(item, "obj_type")) || !inCities(item, citySet))
					continue;
				int score = relevance(item, tokens);
				if (score >= 0) {
					scores.put(item, score);
					matches.add(item);
				}
			}
			Collections.sort(matches, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					int byScore = scores.get(b).compareTo(scores.get(a));
					return byScore != 0 ? byScore : NEWEST_FIRST.compare(a, b);
				}
			});
			Map<String, Object> section = new LinkedHashMap<String, Object>();
			section.put("count", matches.size());
			section.put("data", summaries(page(matches, params, 10), near == null ? null : distances(matches, near)));
			data.put(type, section);
		}
		return success(data);
	}

	Map<String, Object> searchSuggest(Map<String, String> params) {
		Set<String> citySet = split(params.get("city"));
		final String query = params.get("query") == null ? "" : params.get("query").trim().toLowerCase(Locale.US);
		List<Object> results = new ArrayList<Object>();
		Set<String> autocomplete = new TreeSet<String>();
		List<Object> spelling = new ArrayList<Object>();
		if (query.length() > 0) {
			Set<String> words = new TreeSet<String>();
			for (String type : new String[] { "place", "list", "article", "video" }) {
				List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> item : items) {
					if (!type.equals(text(item, "obj_type")) || !inCities(item, citySet))
						continue;
					String title = text(item, "title").toLowerCase(Locale.US);
					if (title.contains(query))
						matches.add(item);
					List<String> terms = new ArrayList<String>(lower(strings(item, "types")));
					if ("place".equals(type)) {
						terms.add(text(item, "neighborhood").toLowerCase(Locale.US));
						terms.addAll(lower(kftNames(item)));
					}
					for (String term : terms) {
						if (startsWithWord(term, query))
							autocomplete.add(term);
					}
					terms.add(title);
					for (String term : terms)
						words.addAll(tokens(term));
				}
				Collections.sort(matches, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						boolean aStarts = text(a, "title").toLowerCase(Locale.US).startsWith(query);
						boolean bStarts = text(b, "title").toLowerCase(Locale.US).startsWith(query);
						if (aStarts != bStarts)
							return aStarts ? -1 : 1;
						return text(a, "title").compareToIgnoreCase(text(b, "title"));
					}
				});
				for (Map<String, Object> item : matches.subList(0, Math.min(5, matches.size()))) {
					Map<String, Object> result = new LinkedHashMap<String, Object>();
					result.put("obj_type", type);
					result.put("id", text(item, "id"));
					result.put("title", text(item, "title"));
					if (item.containsKey("body_empty"))
						result.put("body_empty", item.get("body_empty"));
					results.add(result);
				}
			}
			if (results.isEmpty() && autocomplete.isEmpty()) {
				String corrected = correct(query, words);
				if (corrected != null)
					spelling.add(corrected);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("results", results);
		data.put("suggest_autocomplete", new ArrayList<Object>(autocomplete).subList(0, Math.min(8, autocomplete.size())));
		data.put("suggest_spelling", spelling);
		return success(data);
	}

	/** Detail of one item, or null when there is none. type is place, list, dataList, article or video. */
	Map<String, Object> detail(String type, String id) {
		if ("dataList".equals(type))
			type = "list";
		Map<String, Object> item = byTypeAndId.get(type + "/" + id);
		if (item == null && "place".equals(type)) {
			// place/<slug>, from links inside web pages
			String slug = id.replaceAll("[?#].*$", "").replaceAll("^/+|/+$", "");
			slug = slug.substring(slug.lastIndexOf('/') + 1);
			for (Map<String, Object> candidate : items) {
				if ("place".equals(text(candidate, "obj_type")) && slug.equalsIgnoreCase(text(candidate, "slug")))
					item = candidate;
			}
		}
		if (item == null)
			return null;
		Map<String, Object> data = summary(item, null);
		if ("place".equals(type)) {
			List<Map<String, Object>> appearsOn = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> other : items) {
				if (strings(other, "place_ids").contains(text(item, "id")))
					appearsOn.add(other);
				if (strings(other, "mentioned_place_ids").contains(text(item, "id")))
					related.add(other);
			}
			Collections.sort(appearsOn, NEWEST_FIRST);
			Collections.sort(related, NEWEST_FIRST);
			// then the nearest places of the same vertical in the same city
			List<Map<String, Object>> similar = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> other : items) {
				if (other != item && "place".equals(text(other, "obj_type")) && text(other, "vertical").equals(text(item, "vertical"))
						&& !Collections.disjoint(strings(other, "city_ids"), strings(item, "city_ids")))
					similar.add(other);
			}
			sortPlaces(similar, "distance", false, distances(similar, new double[] { coordinate(item, "latitude"), coordinate(item, "longitude") }));
			related.addAll(similar);
			data.put("lists_appears_on", summaries(appearsOn, null));
			data.put("lists_related", summaries(related.subList(0, Math.min(6, related.size())), null));
		} else if ("list".equals(type)) {
			data.put("places", summaries(byIds("place", strings(item, "place_ids")), null));
		} else {
			data.put("places_mentioned", summaries(byIds("place", strings(item, "mentioned_place_ids")), null));
			data.put("lists_mentioned", summaries(byIds("list", strings(item, "mentioned_list_ids")), null));
			// related: same city or the all-cities bucket (any city for an all-cities item), sharing a vertical or category
			Set<String> scope = new LinkedHashSet<String>(strings(item, "city_ids"));
			scope = scope.contains(NATIONAL) ? null : scope;
			if (scope != null)
				scope.add(NATIONAL);
			List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> other : items) {
				if (other == item || "place".equals(text(other, "obj_type")) || !inCities(other, scope))
					continue;
				if (!Collections.disjoint(strings(other, "vertical_ids"), strings(item, "vertical_ids"))
						|| !Collections.disjoint(strings(other, "category_ids"), strings(item, "category_ids")))
					related.add(other);
			}
			Collections.sort(related, NEWEST_FIRST);
			data.put("items_related", summaries(related.subList(0, Math.min(4, related.size())), null));
		}
		return success(data);
	}

	Map<String, Object> appVersions() {
		return success(appVersions);
	}

	// ---- filter/place helpers ----

	private Map<String, Object> refinements(List<Map<String, Object>> scoped, List<Map<String, Object>> queried, Set<String> citySet) {
		Map<String, Map<String, Object>> kfts = new TreeMap<String, Map<String, Object>>(String.CASE_INSENSITIVE_ORDER);
		Set<String> hoods = new TreeSet<String>();
		double maxCost = 0;
		for (Map<String, Object> place : scoped) {
			for (Object kft : list(place, "kft"))
				kfts.put(text((Map<String, Object>) kft, "name"), (Map<String, Object>) kft);
			if (text(place, "neighborhood").length() > 0)
				hoods.add(text(place, "neighborhood"));
			Double cost = number(text(place, "cost"));
			if (cost != null)
				maxCost = Math.max(maxCost, cost);
		}
		Map<String, Object> types = new LinkedHashMap<String, Object>();
		for (Map<String, Object> city : cities) {
			if (citySet != null && !citySet.contains(text(city, "id")))
				continue;
			for (Object vertical : list(city, "verticals")) {
				String title = text((Map<String, Object>) vertical, "title");
				Set<String> names = new TreeSet<String>();
				for (Map<String, Object> place : queried) {
					if (text(place, "vertical").equalsIgnoreCase(title))
						names.addAll(strings(place, "types"));
				}
				types.put(title, new ArrayList<Object>(names));
			}
		}
		Map<String, Object> refinements = new LinkedHashMap<String, Object>();
		refinements.put("kft", new ArrayList<Object>(kfts.values()));
		refinements.put("neighborhoods", new ArrayList<Object>(hoods));
		refinements.put("types", types);
		refinements.put("max_cost", (int) Math.ceil(maxCost));
		return refinements;
	}

	private static void sortPlaces(List<Map<String, Object>> places, String orderby, final boolean descending,
			final Map<Map<String, Object>, Double> distances) {
		final String order = orderby == null ? "score_primary" : orderby;
		Collections.sort(places, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int result = 0;
				if ("title".equals(order)) {
					result = text(a, "title").compareToIgnoreCase(text(b, "title"));
					result = descending ? -result : result;
				} else {
					Double keyA = key(a), keyB = key(b);
					if (keyA == null || keyB == null)
						result = keyA == keyB ? 0 : keyA == null ? 1 : -1; // no value goes last
					else
						result = descending ? keyB.compareTo(keyA) : keyA.compareTo(keyB);
				}
				return result != 0 ? result : text(a, "title").compareToIgnoreCase(text(b, "title"));
			}

			private Double key(Map<String, Object> place) {
				if ("distance".equals(order))
					return distances.get(place);
				if ("cost".equals(order)) {
					Double cost = number(text(place, "cost"));
					int price = PRICE_LEVELS.indexOf(text(place, "price_level"));
					return cost != null && cost > 0 ? cost : price >= 0 ? Double.valueOf(price + 1) : null;
				}
				return number(strings(place, "scores").get(primaryScore(text(place, "vertical"))));
			}
		});
	}

	/** Index in scores of the first score column the app shows for a vertical. */
	private static int primaryScore(String vertical) {
		if (vertical.equalsIgnoreCase("Restaurants"))
			return 1;
		if (vertical.equalsIgnoreCase("Nightlife"))
			return 5;
		if (vertical.equalsIgnoreCase("Shopping"))
			return 6;
		return 4;
	}

	private static boolean inBox(Map<String, Object> place, double[] box) {
		double lat = coordinate(place, "latitude"), lng = coordinate(place, "longitude");
		if (lat > box[0] || lat < box[2])
			return false;
		if (box[3] <= box[1])
			return lng >= box[3] && lng <= box[1];
		return lng >= box[3] || lng <= box[1]; // across the antimeridian
	}

	private static Map<Map<String, Object>, Double> distances(List<Map<String, Object>> places, double[] origin) {
		Map<Map<String, Object>, Double> distances = new HashMap<Map<String, Object>, Double>();
		for (Map<String, Object> place : places) {
			if (origin != null && "place".equals(text(place, "obj_type")))
				distances.put(place, miles(origin[0], origin[1], coordinate(place, "latitude"), coordinate(place, "longitude")));
		}
		return distances;
	}

	private static int countWithin(List<Map<String, Object>> places, Map<Map<String, Object>, Double> distances, double radius) {
		int count = 0;
		for (Map<String, Object> place : places) {
			if (distances.get(place) <= radius)
				count++;
		}
		return count;
	}

	private static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private double[] cityCentre(Set<String> citySet) {
		for (Map<String, Object> city : cities) {
			if (citySet == null || citySet.contains(text(city, "id")))
				return new double[] { (coordinate(city, "lat_ne") + coordinate(city, "lat_sw")) / 2,
						(coordinate(city, "lng_ne") + coordinate(city, "lng_sw")) / 2 };
		}
		return null;
	}

	private String verticalTitle(String id, Set<String> citySet) {
		for (Map<String, Object> city : cities) {
			if (citySet != null && !citySet.contains(text(city, "id")))
				continue;
			for (Object vertical : list(city, "verticals")) {
				if (id.equals(text((Map<String, Object>) vertical, "id")))
					return text((Map<String, Object>) vertical, "title");
			}
		}
		return null;
	}

	private static boolean hasVertical(Map<String, Object> item, String id, String title) {
		if ("place".equals(text(item, "obj_type")))
			return text(item, "vertical").equalsIgnoreCase(title);
		return strings(item, "vertical_ids").contains(id);
	}

	// ---- matching ----

	/** Query match: -1 if some token is missing, else a weight (title hits count most). An empty query matches all. */
	private static int relevance(Map<String, Object> item, List<String> tokens) {
		String[][] groups = "place".equals(text(item, "obj_type"))
				? new String[][] { { "title" }, { "cuisine", "types", "neighborhood", "kft" }, { "addr_full", "subheader" } }
				: new String[][] { { "title", "header" }, { "subheader" }, { "body", "byline" } };
		String[] texts = new String[groups.length];
		for (int g = 0; g < groups.length; g++) {
			StringBuilder joined = new StringBuilder();
			for (String key : groups[g]) {
				Object value = item.get(key);
				if (value instanceof List) {
					for (Object element : (List<Object>) value)
						joined.append(' ').append(element instanceof Map ? text((Map<String, Object>) element, "name") : element);
				} else if (value != null) {
					joined.append(' ').append(value);
				}
			}
			texts[g] = joined.toString().toLowerCase(Locale.US);
		}
		int score = 0;
		for (String token : tokens) {
			int best = 0;
			for (int g = 0; g < texts.length && best == 0; g++) {
				if (texts[g].contains(token))
					best = groups.length - g;
			}
			if (best == 0)
				return -1;
			score += best;
		}
		return score;
	}

	private static boolean startsWithWord(String term, String query) {
		return term.startsWith(query) || term.contains(" " + query);
	}

	/** The query with each unknown word replaced by the closest known word (edit distance up to 2), or null. */
	private static String correct(String query, Set<String> words) {
		StringBuilder out = new StringBuilder();
		boolean changed = false;
		for (String token : tokens(query)) {
			String best = token;
			if (!words.contains(token)) {
				int bestDistance = Math.min(2, token.length() / 3 + 1) + 1;
				for (String word : words) {
					int distance = editDistance(token, word);
					if (word.length() > 2 && distance < bestDistance) {
						bestDistance = distance;
						best = word;
					}
				}
			}
			changed |= !best.equals(token);
			out.append(out.length() > 0 ? " " : "").append(best);
		}
		return changed ? out.toString() : null;
	}

	private static int editDistance(String a, String b) {
		int[] previous = new int[b.length() + 1], current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++)
				current[j] = Math.min(Math.min(current[j - 1], previous[j]) + 1, previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}

	// ---- open now ----

	/** Whether the place is open at this moment in its city's time zone; hours are "h:mm AM - h:mm PM" ranges, Sunday first. */
	private boolean openNow(Map<String, Object> place) {
		List<Object> week = list(place, "hours");
		if (week.size() != 7)
			return false;
		String zone = "UTC";
		for (Map<String, Object> city : cities) {
			if (strings(place, "city_ids").contains(text(city, "id")))
				zone = text(city, "time_zone");
		}
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone(zone), Locale.US);
		int day = now.get(Calendar.DAY_OF_WEEK) - 1;
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (int back = 0; back <= 1; back++) {
			for (Object range : (List<Object>) week.get((day + 7 - back) % 7)) {
				String[] ends = String.valueOf(range).split("\\s*-\\s*");
				if (ends.length != 2)
					continue;
				int open = minutes(ends[0]), close = minutes(ends[1]);
				if (open < 0 || close < 0)
					continue;
				boolean overnight = close <= open;
				if (back == 0 && minute >= open && (overnight || minute < close))
					return true;
				if (back == 1 && overnight && minute < close)
					return true;
			}
		}
		return false;
	}

	private static int minutes(String time) {
		try {
			Calendar calendar = Calendar.getInstance(Locale.US);
			calendar.setTime(new SimpleDateFormat("h:mm a", Locale.US).parse(time.trim()));
			return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		} catch (ParseException e) {
			return -1;
		}
	}

	// ---- output and small helpers ----

	private static Map<String, Object> success(Object data) {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("success", Boolean.TRUE);
		response.put("data", data);
		return response;
	}

	private static Map<String, Object> strip(Map<String, Object> item) {
		Map<String, Object> out = new LinkedHashMap<String, Object>(item);
		out.keySet().removeAll(SERVER_KEYS);
		return out;
	}

	private Map<String, Object> summary(Map<String, Object> item, Map<Map<String, Object>, Double> distances) {
		Map<String, Object> out = strip(item);
		if ("place".equals(text(item, "obj_type"))) {
			out.put("open_now", openNow(item));
			if (distances != null && distances.containsKey(item))
				out.put("distance", String.format(Locale.US, "%.1f", distances.get(item)));
		}
		return out;
	}

	private List<Object> summaries(List<Map<String, Object>> items, Map<Map<String, Object>, Double> distances) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> item : items)
			out.add(summary(item, distances));
		return out;
	}

	private List<Map<String, Object>> byIds(String type, List<String> ids) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			if (byTypeAndId.containsKey(type + "/" + id))
				out.add(byTypeAndId.get(type + "/" + id));
		}
		return out;
	}

	/** One page: page is 1-based (below 1 counts as 1), limit defaults to defaultLimit. */
	private static <T> List<T> page(List<T> all, Map<String, String> params, int defaultLimit) {
		Double page = number(params.get("page")), limit = number(params.get("limit"));
		int size = limit == null || limit < 1 ? defaultLimit : limit.intValue();
		long from = ((page == null || page < 1 ? 1 : page.longValue()) - 1) * size;
		int start = (int) Math.min(from, all.size());
		return all.subList(start, Math.min(start + size, all.size()));
	}

	private static final Comparator<Map<String, Object>> NEWEST_FIRST = new Comparator<Map<String, Object>>() {
		public int compare(Map<String, Object> a, Map<String, Object> b) {
			int result = text(b, "date_published").compareTo(text(a, "date_published"));
			return result != 0 ? result : text(a, "id").compareTo(text(b, "id"));
		}
	};

	private static boolean inCities(Map<String, Object> item, Set<String> citySet) {
		return citySet == null || !Collections.disjoint(strings(item, "city_ids"), citySet);
	}

	static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	private static List<Object> list(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<Object>) value : Collections.emptyList();
	}

	private static List<String> strings(Map<String, Object> map, String key) {
		List<String> out = new ArrayList<String>();
		for (Object value : list(map, key))
			out.add(String.valueOf(value));
		return out;
	}

	private static List<String> kftNames(Map<String, Object> place) {
		List<String> names = new ArrayList<String>();
		for (Object kft : list(place, "kft"))
			names.add(text((Map<String, Object>) kft, "name"));
		return names;
	}

	private static Set<String> kftIds(Map<String, Object> place) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Object kft : list(place, "kft"))
			ids.add(text((Map<String, Object>) kft, "id"));
		return ids;
	}

	private static double coordinate(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	/** a|b|c as a set, or null when the parameter is absent or empty. */
	private static Set<String> split(String value) {
		if (value == null || value.trim().length() == 0)
			return null;
		Set<String> out = new LinkedHashSet<String>();
		for (String part : value.split("\\|")) {
			if (part.trim().length() > 0)
				out.add(part.trim());
		}
		return out;
	}

	private static Set<String> lowerSplit(String value) {
		Set<String> parts = split(value);
		return parts == null ? null : new LinkedHashSet<String>(lower(parts));
	}

	private static List<String> lower(java.util.Collection<String> values) {
		List<String> out = new ArrayList<String>();
		for (String value : values)
			out.add(value.toLowerCase(Locale.US));
		return out;
	}

	private static List<String> tokens(String query) {
		List<String> out = new ArrayList<String>();
		if (query != null) {
			for (String token : query.toLowerCase(Locale.US).split("[\\s,]+")) {
				if (token.length() > 0)
					out.add(token);
			}
		}
		return out;
	}

	private static Double number(String text) {
		try {
			return text == null || text.trim().length() == 0 ? null : Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "a,b,..." with exactly count numbers, or null. */
	private static double[] coordinates(String text, int count) {
		if (text == null)
			return null;
		String[] parts = text.split(",");
		if (parts.length != count)
			return null;
		double[] out = new double[count];
		for (int i = 0; i < count; i++) {
			Double value = number(parts[i]);
			if (value == null)
				return null;
			out[i] = value;
		}
		return out;
	}
}
