/*
 * Holds app-wide state in static fields shared by every screen. init fills the centre fields once
 * from a raw JSON resource. The sign-in sets the client and logout clears it. The family list and
 * the selected member decide whose id and client type getSelectedFamilyId and clientTypeId return.
 * These values last only as long as the process.
 */
package core;

import android.app.Activity;
import android.content.Context;

import com.psapp_wellsportclub.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Center;
import model.Client;
import model.FamilyMember;

/**
 * What the app knows while it runs: the centre from the app's settings, the signed-in client
 * (set by the sign-in, cleared by logout) and the family with its selected member.
 */
public class AppSession {
    public static int installationId;
    public static Client client;
    public static Center center;
    public static List<Center> centers;
    public static boolean chainMode;
    public static List<FamilyMember> families = new ArrayList<>();
    public static boolean useCustomTexts;
    private static FamilyMember selectedFamily;
    private static Activity currentActivity;

    /** Loads the centre from res/raw/centro.json when none is loaded yet. */
    public static void init(Context context) {
        // center is assigned last, so a parse that fails leaves it null and the next call tries
        // again.
        if (center != null) return;
        try (InputStream in = context.getResources().openRawResource(R.raw.centro)) {
            // The \\A delimiter matches only at the start of the input, so next() returns the
            // whole file as one token; an empty file makes next() throw.
            JSONObject settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            Center loaded = new Center();
            loaded.fromJson(settings.getJSONObject("centro"));
            centers = new ArrayList<>();
            JSONArray list = settings.getJSONArray("centros");
            for (int i = 0; i < list.length(); i++) {
                Center other = new Center();
                other.fromJson(list.getJSONObject(i));
                centers.add(other);
            }
            chainMode = settings.getBoolean("modoCadena");
            installationId = loaded.getId();
            useCustomTexts = loaded.hasCustomTexts();
            center = loaded;
        } catch (Exception e) {
            throw new IllegalStateException("Bad centre settings", e);
        }
    }

    public static List<FamilyMember> getFamilies() {
        return families;
    }

    public static void setFamilies(List<FamilyMember> list) {
        families = list;
    }

    public static void setSelectedFamily(FamilyMember familyMember) {
        selectedFamily = familyMember;
    }

    /** The selected member's id, else the signed-in client's. */
    public static int getSelectedFamilyId() {
        // With no member selected, the client must be set. For example, a selected member with id
        // 42 gives 42, and with nothing selected the result is the signed-in client's own id.
        return selectedFamily != null ? selectedFamily.id : client.getId();
    }

    /** The selected member's client type, else the signed-in client's. */
    public static int clientTypeId() {
        return selectedFamily != null ? selectedFamily.clientTypeId : client.getClientType().getId();
    }

    public static void registerActivity(Activity activity) {
        currentActivity = activity;
    }
}
