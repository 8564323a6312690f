package club;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alralia.activity.LoginActivity;
import com.alralia.activity.UnificadaActivity;
import com.psapp_wellsportclub.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, with the club server stand-in on this machine
 * holding stubs/club.json: it launches the launcher, signs in when -Dlogin=user:password is given,
 * opens each activity named in -Dopen (comma separated) as the system would, and writes a
 * screenshot of the screen it lands on to target/screen.png. The tests drive the app with its
 * helpers too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ClubServer server = new ClubServer(new String(Files.readAllBytes(Paths.get("stubs/club.json")), StandardCharsets.UTF_8));
        try {
            Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), UnificadaActivity.class));
            String login = System.getProperty("login", "");
            if (login.contains(":")) screen = signIn(screen, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            for (String name : System.getProperty("open", "").split(",")) {
                if (!name.isEmpty()) screen = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alralia.activity." + name));
            }
            for (int i = 0; i < 100; i++) settle();
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(screen.getClass().getSimpleName() + " written to target/screen.png");
        } finally {
            server.stop();
        }
    }

    /** Starts the intent's activity and, as the system would, each one it starts in turn; returns the last one still running. */
    public static Activity launch(Intent intent) throws Exception {
        Activity running = null;
        for (; intent != null; intent = started()) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (!activity.isFinishing()) running = activity;
        }
        return running;
    }

    /** Lets background work go on and the main thread run what it has. */
    static void settle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles, then gives the next activity that the app started, or null. */
    public static Intent started() throws InterruptedException {
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Fills in and sends the sign-in screen; returns the screen the app goes to. */
    public static Activity signIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.usuario)).setText(user);
        ((EditText) login.findViewById(R.id.contrasena)).setText(password);
        ((LoginActivity) login).entrar(null);
        await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login.isFinishing() ? launch(started()) : login;
    }

    /** Runs the main thread until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) settle();
        if (!condition.getAsBoolean()) throw new AssertionError("Timed out");
    }
}
