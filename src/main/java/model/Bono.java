/*
 * Fills the three fields from a server JSON object. A missing key throws JSONException and leaves
 * the fields already read in place.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** A bono the person owns. */
public class Bono {
    public String name;
    public String description;
    public boolean active;

    public void fromJson(JSONObject json) throws JSONException {
        name = json.getString("Nombre");
        description = json.getString("Descripcion");
        active = json.getBoolean("Activo");
    }
}
