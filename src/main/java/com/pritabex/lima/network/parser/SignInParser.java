/*
 * Turns a sign-in JSON reply into one header entry and one entry per linked blackbox. The
 * constructor only stores the text, and parse() fills the public HeaderInfo and BodyInfo lists
 * that callers read afterwards. The header is recorded whenever both result fields are present.
 * Blackbox entries are read only when the result code equals the success code.
 */
package com.pritabex.lima.network.parser;

import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.SignInEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInParser
{
	public ArrayList<HeaderEntry> HeaderInfo = new ArrayList<HeaderEntry>();
	public ArrayList<SignInEntry> BodyInfo = new ArrayList<SignInEntry>();
	private SignInEntry currentEntry = null;
	private String message = "";
	private JSONObject json;
	private String successCode = "000";
	
	public SignInParser(String msg)
	{
		message = msg;
	}

	public boolean parse()
	{
		// Clearing first means a second parse() of the same text still yields one header and no
		// duplicate blackboxes.
		HeaderInfo.clear();
		BodyInfo.clear();
		
		try
		{
			json = new JSONObject(message);
			String resultCode = json.getString("resultCd");
			HeaderEntry header = new HeaderEntry();
			header.setValue("resultCd", json.getString("resultCd"));
			header.setValue("resultType", json.getString("resultType"));
			HeaderInfo.add(header);

			// Any other code returns straight away with only the header, so BodyInfo stays empty.
			if (!resultCode.equals(successCode))
			{
				return true;
			}
			
			String tempPasswordLoginYn = json.getString("tempPasswordLoginYn");
			JSONArray bbList = json.getJSONArray("blackboxes");

			if (bbList != null && bbList.length() > 0)
			{
				for (int i = 0; i < bbList.length(); i++)
				{
					String linkedUuid = bbList.getJSONObject(i).getString("uuid");
					String linkedName = bbList.getJSONObject(i).getString("nickname");
					currentEntry = new SignInEntry();
					// The top-level temporary-password flag is copied into every entry, so three
					// blackboxes give three entries with the same flag.
					currentEntry.setValue("tempPasswordLoginYn", tempPasswordLoginYn);
					currentEntry.setValue("uuid", linkedUuid);
					currentEntry.setValue("nickname", linkedName);
					currentEntry.setValue("communicationYn", bbList.getJSONObject(i).getString("communicationYn"));
					currentEntry.setValue("geofenceYn", bbList.getJSONObject(i).getString("geofenceYn"));
					currentEntry.setValue("model", bbList.getJSONObject(i).getString("model"));
					currentEntry.setValue("created", bbList.getJSONObject(i).getString("created"));
					currentEntry.setValue("updated", bbList.getJSONObject(i).getString("updated"));
					
					BodyInfo.add(currentEntry);
					currentEntry = null;
				}
			}
		}
		catch (JSONException e)
		{
			// A missing key stops parsing where it occurs: if the second of three blackboxes lacks
			// "model", BodyInfo keeps only the first entry, and parse() still returns true.
			e.printStackTrace();
		}

		return true;
	}
}
