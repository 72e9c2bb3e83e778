/*
 * Builds string maps of tracking parameters: an affiliate id and a publisher id read from string
 * resources, plus a fixed app name. The AdParameters overload adds the placement key to the base
 * map. The app-wall variant repeats the base keys and adds a request type that marks app-wall
 * requests.
 */
package cache.system.cleaner.analytics;

import android.content.Context;

import cache.system.cleaner.R;

import com.inappertising.ads.ad.AdParameters;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

  public static Map<String, String> constructParams(Context context, AdParameters adParams) {
    // Reuses the base map, so both variants share the same three keys before "placement" is added.
    Map<String, String> result = constructParams(context);
    result.put("placement", adParams.getPlacementKey());
    return result;
  }

  public static Map<String, String> constructParams(Context context) {
    HashMap<String, String> result = new HashMap<>();
    result.put("aff", context.getString(R.string.aff_id));
    result.put("pub", context.getString(R.string.user_id));
    result.put("app", "mobicleaner");
    return result;
  }

  public static Map<String, String> constructParamsAppWall(Context context) {
    HashMap<String, String> result = new HashMap<>();
    result.put("aff", context.getString(R.string.aff_id));
    result.put("pub", context.getString(R.string.user_id));
    result.put("app", "mobicleaner");
    result.put("request_type", "appwall");
    return result;
  }
}
