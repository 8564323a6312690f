/*
 * Reads a bono on sale from JSON. Every key is required, and a missing or non-numeric value throws
 * JSONException. The price is kept as a double, which ComprarBonosAdapter shows with two decimals.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** A bono the person may buy. */
public class BonoComprable {
    public int id;
    public int alternativeId;
    public int activityType;
    public double price;
    public String name;

    public void fromJson(JSONObject json) throws JSONException {
        id = json.getInt("IdBono");
        alternativeId = json.getInt("IdAlternativo");
        activityType = json.getInt("IdTipoDeActividad");
        price = json.getDouble("Precio");
        name = json.getString("Nombre");
    }
}
