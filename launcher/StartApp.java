// The start (not a test; run by ./start, which also starts the stand-in servers of stubs/): launches
// the app under Robolectric as Android would (the Application, then the launcher activity through its
// lifecycle), runs the main looper until the server's start section has arrived and all is idle,
// prints what the screen shows and writes a PNG screenshot.

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.plugin.Re4ctorPlugin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		ReactorController controller = ReactorController.reactorController;
		// the engine talks to the server on a worker thread; its answers run on the main looper
		for (long end = System.currentTimeMillis() + 15000; !controller.hasSection() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println();
		System.out.println("== Launched " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
		for (Re4ctorPlugin plugin : controller.getHookManager().getPlugins()) {
			System.out.println("   plugin " + plugin.getClass().getName());
		}
		ReactorSection section = controller.getCurrentSection();
		System.out.println("   server " + controller.getReactorConfig().serverAddress + (section == null ? ": no section arrived"
				: ": section " + section.getId() + ", start target " + section.getStartTarget()));
		System.out.println("   current UI: " + (controller.getCurrentUI() == null ? "none" : controller.getCurrentUI().getClass().getName()
				+ " showing " + controller.getCurrentUI().getObject()));
		System.out.println("== Screen");
		View root = activity.getWindow().getDecorView();
		dump(root, "   ");

		String file = System.getProperty("start.screenshot", "target/start-screenshot.png");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot " + root.getWidth() + "x" + root.getHeight() + " written to " + file);
	}

	private static void dump(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(v.getId());
			}
		}
		line.append(" ").append(v.getWidth()).append("x").append(v.getHeight());
		if (v.getVisibility() != View.VISIBLE) {
			line.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		if (v instanceof TextView) {
			line.append(" \"").append(((TextView) v).getText()).append("\"");
			CharSequence hint = ((TextView) v).getHint();
			if (hint != null) {
				line.append(" hint \"").append(hint).append("\"");
			}
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			line.append(" [image]");
		}
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
