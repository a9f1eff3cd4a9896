// Stand-in for the app's back-end service logic (the SOAP web service that cannot be had here):
// state in memory, loaded from seed.json, and one method per SOAP method of the contract
// (../shared/PROTOCOL.md), each computed from that state and the request. BackEndServer does
// the HTTP/SOAP transport.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {
	static final String[] STEPS = {"Call Accepted", "Engineer Started", "Engineer Reached", "Repair Started", "Repair Completed"};
	static final String[] LISTS = {"SubMaster", "FieldMaster", "SubStatusMaster", "IdleReasonMaster", "CallRejectStatus", "FollowUpStatus"};
	static final String SESSION_METHODS = ",Logout,GetEngineerList,GetPendingCallNew,GetPendingCall,GetPendingForAllocation,"
			+ "GetPendingclaim,GetSpareConsume,FindNearestATM,CheckUpdate,BulkOfflineSaveJobs,UpdateActivity,RepairCompleted,UploadAttachment,";
	static final int NEW_CALL = 0, CALL_UPDATED = 1, LISTS_CHANGED = 2, ALLOCATION = 3, ACCEPTED = 4, CLAIM = 5;

	final JSONObject seed;
	final Map<String, JSONObject> engineers = new HashMap<String, JSONObject>();
	final List<JSONObject> calls = new ArrayList<JSONObject>();
	final List<JSONObject> claims = new ArrayList<JSONObject>();
	final List<JSONObject> spares = new ArrayList<JSONObject>();
	final List<JSONObject> atms = new ArrayList<JSONObject>();
	final List<JSONObject> files = new ArrayList<JSONObject>();
	/** guid -> [user name, six CheckUpdate flags "0"/"1"] */
	final Map<String, String[]> sessions = new HashMap<String, String[]>();
	final Set<String> appliedJobs = new HashSet<String>();
	int activitySeq = 1;

	Backend(String seedText) throws JSONException {
		seed = new JSONObject(seedText);
		JSONArray e = seed.getJSONArray("engineers");
		for (int i = 0; i < e.length(); i++) {
			engineers.put(e.getJSONObject(i).getString("username"), e.getJSONObject(i));
		}
		fill(calls, "calls");
		fill(claims, "claims");
		for (JSONObject c : claims) {
			c.put("CurrentActivity", STEPS[4]).put("CallAccepted", "Yes");
		}
		fill(spares, "spares");
		fill(atms, "atms");
	}

	private void fill(List<JSONObject> list, String key) throws JSONException {
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
	}

	/** Answers one SOAP method; the reply is always a JSON object with its success key or Exception. */
	JSONObject call(String method, Map<String, String> p) throws JSONException {
		switch (method) {
			case "FnListValuesSync": return lists();
			case "Login": return login(p.get("username"), p.get("password"));
			case "ChangePassword": return changePassword(p);
			case "QuestDetail": return new JSONObject().put("Result", seed.getJSONArray("questions"));
			case "ItemMappingToMobile": return new JSONObject().put("ItemMaster", seed.getJSONArray("ItemMaster"));
		}
		if (!SESSION_METHODS.contains("," + method + ",")) {
			return null;
		}
		String guid = p.containsKey("guid") ? p.get("guid") : p.get("GUID");
		String[] session = guid == null ? null : sessions.get(guid);
		if (session == null) {
			return error("Invalid Session");
		}
		String user = session[0];
		switch (method) {
			case "Logout":
				sessions.remove(guid);
				return new JSONObject().put("GUID", "");
			case "GetEngineerList":
				JSONArray eng = new JSONArray();
				for (JSONObject e : engineers.values()) {
					eng.put(new JSONObject().put("CSECode", e.getString("code")).put("CSEName", e.getString("name")));
				}
				return new JSONObject().put("EngineerMast", eng);
			case "GetPendingCallNew":
			case "GetPendingCall":
				return page(openCalls(user), p, "MyPendingList");
			case "GetPendingForAllocation":
				return page(openCalls(""), p, "MyPendingList");
			case "GetPendingclaim":
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject c : claims) {
					if (c.getString("eng").equals(user)) {
						mine.add(c);
					}
				}
				return page(mine, p, "MyPendingList");
			case "GetSpareConsume":
				JSONArray sp = new JSONArray();
				for (JSONObject s : spares) {
					JSONObject c = find(s.getString("TicketNo"));
					if (c != null && !c.has("_closed") && c.getString("eng").equals(user)) {
						sp.put(s);
					}
				}
				return sp.length() == 0 ? error("No Records to Display") : new JSONObject().put("MyPendingList", sp);
			case "FindNearestATM": return nearestAtms(p.get("latitude"), p.get("longitude"));
			case "CheckUpdate":
				StringBuilder flags = new StringBuilder();
				for (int i = 1; i <= 6; i++) {
					flags.append(i > 1 ? "^" : "").append(session[i]);
					session[i] = "0";
				}
				return new JSONObject().put("Result", flags.toString());
			case "BulkOfflineSaveJobs": return saveJob(user, p);
			case "UpdateActivity": return updateActivity(user, p.get("SRNo"), p.get("Action"));
			case "RepairCompleted":
				JSONObject c = own(user, p.get("SrNo"));
				if (c == null) {
					return error("Invalid Ticket No");
				}
				c.put("Substatus", p.get("SubStatus"));
				close(c, p.get("ActivityDate"), "");
				return new JSONObject().put("Result", "Call Closed");
			case "UploadAttachment":
				byte[] data = Base64.getMimeDecoder().decode(p.get("FileData"));
				if (data.length == 0) {
					return error("No File");
				}
				files.add(new JSONObject().put("TicketNo", p.get("TicketNo")).put("ATMID", p.get("ATMID"))
						.put("FileName", p.get("FileName")).put("Source", p.get("Source"))
						.put("Comments", p.get("Comments")).put("Size", data.length));
				return new JSONObject().put("Result", "File Uploaded");
		}
		return null;
	}

	static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("Exception", text);
	}

	JSONObject lists() throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : LISTS) {
			o.put(key, seed.getJSONArray(key));
		}
		return o;
	}

	JSONObject login(String user, String password) throws JSONException {
		JSONObject e = engineers.get(user);
		if (e == null || !e.getString("password").equals(password)) {
			return error("Invalid Username or Password");
		}
		String guid = UUID.randomUUID().toString();
		sessions.put(guid, new String[]{user, "0", "0", "0", "0", "0", "0"});
		JSONObject o = new JSONObject().put("GUID", guid)
				.put("CurrentDateTime", new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date()));
		for (String k : new String[]{"GPS", "Claim", "QRCode", "SpareConsume", "CallReject", "FromGallery", "Type",
				"ServiceInterval", "lang", "AddSpareConsumption", "Allocate"}) {
			o.put(k, e.get(k));
		}
		return o;
	}

	JSONObject changePassword(Map<String, String> p) throws JSONException {
		JSONObject e = engineers.get(p.get("UserName"));
		if (e == null || !e.getString("password").equals(p.get("OldPassword"))) {
			return error("Old password is incorrect");
		}
		if (p.get("NewPassword").isEmpty() || !p.get("NewPassword").equals(p.get("ConfirmPassword"))) {
			return error("New password and confirm password do not match");
		}
		e.put("password", p.get("NewPassword"));
		return new JSONObject().put("Result", "Password changed successfully");
	}

	/** Sets a CheckUpdate flag on every session of the engineer (all sessions when null). */
	void mark(String user, int flag) {
		for (String[] s : sessions.values()) {
			if (user == null || s[0].equals(user)) {
				s[flag + 1] = "1";
			}
		}
	}

	JSONObject find(String ticket) throws JSONException {
		for (JSONObject c : calls) {
			if (c.getString("TicketNo").equals(ticket)) {
				return c;
			}
		}
		return null;
	}

	/** The user's open call with this ticket, or null. */
	JSONObject own(String user, String ticket) throws JSONException {
		JSONObject c = find(ticket);
		return c == null || c.has("_closed") || !c.getString("eng").equals(user) ? null : c;
	}

	List<JSONObject> openCalls(String eng) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : calls) {
			if (!c.has("_closed") && c.getString("eng").equals(eng)) {
				l.add(c);
			}
		}
		return l;
	}

	JSONObject atm(String id) throws JSONException {
		for (JSONObject a : atms) {
			if (a.getString("ATMID").equals(id)) {
				return a;
			}
		}
		return new JSONObject();
	}

	static String lookup(JSONArray list, String keyField, String key, String valueField, String value, String wanted) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if ((key == null || key.equals(o.optString(keyField))) && value.equals(o.optString(valueField))) {
				return o.optString(wanted);
			}
		}
		return value;
	}

	/** A list row: the stored record with its ATM's details and the defaults filled in. */
	JSONObject item(JSONObject c) throws JSONException {
		JSONObject a = atm(c.getString("ATMID"));
		JSONObject o = new JSONObject();
		String[][] defaults = {{"Bank", a.optString("Bank")}, {"Address", a.optString("Address")},
				{"Latitude", a.optString("Latitude")}, {"Longitude", a.optString("Longitude")},
				{"Severity", "Green"}, {"ResponseTime", "4 Hrs"}, {"ResolutionTime", "8 Hrs"},
				{"CurrentActivity", STEPS[0]}, {"LockActivity", "No"}, {"CallAccepted", "No"},
				{"SubCallType", ""}, {"Substatus", "Open"}, {"questcheck", "False"}, {"Activitydate", c.getString("CallDate")}};
		for (String[] d : defaults) {
			o.put(d[0], c.has(d[0]) ? c.get(d[0]) : d[1]);
		}
		for (Iterator<String> it = c.keys(); it.hasNext(); ) {
			String k = it.next();
			if (!k.startsWith("_") && !k.equals("eng")) {
				o.put(k, c.get(k));
			}
		}
		o.put("frcalltypename", lookup(seed.getJSONArray("SubMaster"), "Key", "CallType", "Subval", o.getString("CallType"), "frSubval"));
		o.put("frsubcalltype", o.getString("SubCallType"));
		o.put("frsubstatus", lookup(seed.getJSONArray("SubStatusMaster"), null, null, "Value", o.getString("Substatus"), "frValue"));
		boolean requested = false;
		for (JSONObject s : spares) {
			requested |= s.getString("TicketNo").equals(c.getString("TicketNo"));
		}
		o.put("sparerequested", requested ? "Yes" : "No");
		return o;
	}

	/** Filters ("" or "-ALL-" = none) and pages a list the way the list screens ask for it. */
	JSONObject page(List<JSONObject> all, Map<String, String> p, String key) throws JSONException {
		JSONArray fields = seed.getJSONArray("FieldMaster");
		String field = lookup(fields, null, null, "Value", p.getOrDefault("Field", ""), "FieldID");
		String text = p.getOrDefault("FieldText", "").toLowerCase(Locale.ROOT);
		String wild = p.getOrDefault("WildCard", "");
		Date from = day(p.get("CallDtFrom")), to = day(p.get("CallDtTo"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		int notAccepted = 0;
		for (JSONObject c : all) {
			JSONObject o = item(c);
			Date d = day(o.getString("CallDate"));
			boolean ok = (from == null || d == null || !d.before(from)) && (to == null || d == null || !d.after(to))
					&& matches(o.getString("CallType"), p.get("callType")) && matches(o.getString("SubCallType"), p.get("subcalltype"))
					&& matches(o.getString("Substatus"), p.get("Substatus"))
					&& o.getString("Address").toLowerCase(Locale.ROOT).contains(p.getOrDefault("Address", "").toLowerCase(Locale.ROOT));
			if (ok && !text.isEmpty()) {
				String v = (o.has(field) ? o.getString(field) : o.getString("TicketNo") + " " + o.getString("ATMID") + " " + o.getString("Bank")).toLowerCase(Locale.ROOT);
				ok = wild.startsWith("Starts") ? v.startsWith(text) : wild.startsWith("Equal") ? v.equals(text) : v.contains(text);
			}
			if (ok) {
				hits.add(o);
				notAccepted += o.getString("CallAccepted").equals("No") ? 1 : 0;
			}
		}
		int size = number(p.get("DisplayCalls"), seed.getInt("pageSize"));
		int pageNo = number(p.get("PageNo"), 1);
		int pages = (hits.size() + size - 1) / size;
		JSONArray rows = new JSONArray();
		for (int i = (pageNo - 1) * size; i < Math.min(hits.size(), pageNo * size); i++) {
			rows.put(hits.get(i));
		}
		if (rows.length() == 0) {
			return error("No Records to Display");
		}
		return new JSONObject().put("Result", String.valueOf(hits.size())).put("NoOfPages", String.valueOf(pages))
				.put("HasCallYetTobeAccepted", String.valueOf(notAccepted)).put(key, rows);
	}

	static boolean matches(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals("-ALL-") || filter.equalsIgnoreCase(value);
	}

	static int number(String s, int fallback) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** A search date (M-d-yyyy) or a stored CallDate (dd/MM/yyyy HH:mm) as its day; null when blank. */
	static Date day(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			String f = s.contains("/") ? "dd/MM/yyyy" : "M-d-yyyy";
			return new SimpleDateFormat(f, Locale.ENGLISH).parse(s.trim().split(" ")[0]);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	JSONObject nearestAtms(String lat, String lng) throws JSONException {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lng);
		} catch (RuntimeException e) {
			return error("Invalid Location");
		}
		List<double[]> order = new ArrayList<double[]>();
		for (int i = 0; i < atms.size(); i++) {
			JSONObject a = atms.get(i);
			order.add(new double[]{km(la, lo, a.getDouble("Latitude"), a.getDouble("Longitude")), i});
		}
		order.sort((x, y) -> Double.compare(x[0], y[0]));
		JSONArray out = new JSONArray();
		for (double[] d : order) {
			JSONObject a = atms.get((int) d[1]);
			out.put(new JSONObject().put("ATMID", a.getString("ATMID")).put("Bank", a.getString("Bank"))
					.put("Latitude", a.getString("Latitude")).put("Longitude", a.getString("Longitude"))
					.put("Status", a.getString("Status")).put("Distance", String.format(Locale.ENGLISH, "%.2f km", d[0])));
		}
		return out.length() == 0 ? error("No Records to Display") : new JSONObject().put("FindATM", out);
	}

	/** Haversine distance in kilometres. */
	static double km(double la1, double lo1, double la2, double lo2) {
		double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** Moves the call past the step just done (its current one when Action names none); past the last step it closes. */
	JSONObject updateActivity(String user, String ticket, String action) throws JSONException {
		JSONObject c = own(user, ticket);
		if (c == null) {
			return error("Invalid Ticket No");
		}
		int i = java.util.Arrays.asList(STEPS).indexOf(action);
		if (i < 0) {
			i = java.util.Arrays.asList(STEPS).indexOf(c.optString("CurrentActivity", STEPS[0]));
		}
		if (i + 1 >= STEPS.length) {
			close(c, "", "");
			return new JSONObject().put("Result", "Call Closed");
		}
		c.put("CurrentActivity", STEPS[i + 1]).put("CallAccepted", "Yes");
		mark(user, i == 0 ? ACCEPTED : CALL_UPDATED);
		return new JSONObject().put("Result", "Activity Updated");
	}

	/** Closes the call: it leaves the pending list, its spare requests are used, it becomes claimable work. */
	void close(JSONObject c, String date, String qr) throws JSONException {
		String ticket = c.getString("TicketNo");
		c.put("_closed", true);
		for (Iterator<JSONObject> it = spares.iterator(); it.hasNext(); ) {
			if (it.next().getString("TicketNo").equals(ticket)) {
				it.remove();
			}
		}
		JSONObject claim = new JSONObject(c.toString());
		claim.remove("_closed");
		claim.put("CurrentActivity", STEPS[4]).put("CallAccepted", "Yes")
				.put("Activitydate", date == null || date.isEmpty() ? new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date()) : date)
				.put("Activitycode", "A" + ticket + "-" + activitySeq++).put("QRcode", qr == null ? "" : qr);
		claims.add(claim);
		mark(c.getString("eng"), CALL_UPDATED);
		mark(c.getString("eng"), CLAIM);
	}

	/** Applies one queued offline job once; the same job sent again is answered but not applied again. */
	JSONObject saveJob(String user, Map<String, String> p) throws JSONException {
		StringBuilder key = new StringBuilder(p.get("uname") + "|" + p.get("tbl_name"));
		for (int i = 1; i <= 31; i++) {
			key.append('|').append(p.get("col" + i));
		}
		if (appliedJobs.contains(key.toString())) {
			return new JSONObject().put("Result", "Already Saved");
		}
		String table = p.getOrDefault("tbl_name", ""), ticket = p.get("col1");
		JSONObject result;
		if (table.equals("FollowUp")) {
			result = followUp(user, p);
		} else if (table.equals("CALLCLOSE")) {
			JSONObject c = own(user, ticket);
			if (c == null) {
				return error("Invalid Ticket No");
			}
			c.put("Substatus", p.get("col9").isEmpty() ? c.optString("Substatus", "Open") : p.get("col9"));
			c.put("_close", new JSONObject(p));
			close(c, p.get("col24"), p.get("col21"));
			result = new JSONObject().put("Result", "Call Closed");
		} else if (table.equals("TRAVELCLAIM")) {
			result = error("Invalid Activity Code");
			for (Iterator<JSONObject> it = claims.iterator(); it.hasNext(); ) {
				JSONObject c = it.next();
				if (c.getString("eng").equals(user) && c.getString("TicketNo").equals(ticket) && c.getString("Activitycode").equals(p.get("col2"))) {
					it.remove();
					mark(user, CLAIM);
					result = new JSONObject().put("Result", "Claim Saved");
					break;
				}
			}
		} else {
			result = error("Unknown job " + table);
		}
		if (result.has("Result")) {
			appliedJobs.add(key.toString());
		}
		return result;
	}

	/** FollowUp job: col1 ticket, col4 sub-status, col8 action, col10 reject reason. */
	JSONObject followUp(String user, Map<String, String> p) throws JSONException {
		String action = p.get("col8");
		JSONObject c = find(p.get("col1"));
		if (action.equals("Allocate")) {
			if (c == null || c.has("_closed") || !c.getString("eng").isEmpty()) {
				return error("Call already allocated");
			}
			String to = engineers.containsKey(p.get("uname")) ? p.get("uname") : user;
			c.put("eng", to);
			mark(to, NEW_CALL);
			mark(null, ALLOCATION);
			return new JSONObject().put("Result", "Call Allocated");
		}
		if ((c = own(user, p.get("col1"))) == null) {
			return error("Invalid Ticket No");
		}
		if (action.equals("Call Accepted")) {
			return updateActivity(user, c.getString("TicketNo"), STEPS[0]);
		} else if (action.equals("Call Rejected")) {
			c.put("eng", "").put("CallAccepted", "No").put("CurrentActivity", STEPS[0]).put("_rejectReason", p.get("col10"));
			mark(user, CALL_UPDATED);
			mark(null, ALLOCATION);
			return new JSONObject().put("Result", "Call Rejected");
		} else if (action.equals("Followup")) {
			c.put("Substatus", p.get("col4"));
			mark(user, CALL_UPDATED);
			return new JSONObject().put("Result", "Followup Saved");
		}
		return error("Unknown action " + action);
	}
}
