/*
 * Declares how objects convert to and from org.json values: single objects as JSONObject, lists as
 * JSONArray, with arrays read back into a map keyed by Long.
 */
package bs.core.json;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JSONMarshaller {
	 JSONObject marshall(Object o) throws Exception;
	 Object unmarshall(JSONObject o) throws Exception; 
	 JSONArray marshallList(List<Object> l) throws Exception;
     Map<Long, Object> unmarshallList(JSONArray ilo) throws Exception;
}
