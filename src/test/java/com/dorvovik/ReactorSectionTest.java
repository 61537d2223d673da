/*
 * Robolectric tests of ReactorSection on a section parsed from SECTION. They cover parsing of
 * objects, properties and styles, and targets run in sequence, through composites and nested
 * macros. They also cover timeouts that fire or are stopped, targets invoked from another thread,
 * and how Script splits macro parameters. The Recorder plugin and a UI factory append to the
 * static done list, so tests assert on the order of handled macros and shown objects. setUp clears
 * that list and builds a fresh section on the app's controller before each test.
 */
package com.dorvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TextBox;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.AndroidUIFactory;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.Re4ctorViewController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReactorSectionTest {

	/**
	 * Objects are typed by number (per the casts below, 9 is a Form, 6 a ChoiceInput, 1 a Menu, 2
	 * a TextBox) or by a class name. The empty-named style is the fallback in the style checks
	 * below.
	 */
	static final String SECTION = "{'id':'s','start':'form1','properties':{'n':'42'},"
			+ "'styles':{'':{'transition':'none','c':'d'},'st':{'c':'x'}},'objects':["
			+ "{'id':'form1','type':9,'title':'F','style':'st','properties':{'b':'1','a':'2'},"
			+ " 'items':[{'id':'in1','label':'L','commands':[{'id':'select_cmd','target':'t'}]}]},"
			+ "{'id':'in1','type':7},"
			+ "{'id':'ch','type':6,'initial':2,'choices':[{'id':'1','label':'One'},{'id':'2','label':'Two'}]},"
			+ "{'id':'m','type':1,'items':[{'id':'mi','target':'form1'}]},"
			+ "{'id':'mi','class':'MenuItem','label':'Item','image':'__globalres(c,i.png)'},"
			+ "{'id':'comp','class':'CompositeTarget','targets':['__mark(1)','form1']},"
			+ "{'id':'tb','type':2,'text':'T'}]}";

	/** What the section did, in order: macros offered to plugins and objects shown. */
	static final List<String> done = new ArrayList<String>();

	static class Recorder extends Re4ctorPlugin {
		public void initPlugin(Re4ctorApplication application) {
		}

		public void handleHook(String hookId, Map<String, Object> params) {
			if (hookId.equals("handleMacro")) {
				// Records each macro offered to plugins and marks it handled; the suffix flags a
				// call that did not run on the main looper.
				done.add((String) params.get("macro") + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
				params.put("handled", true);
			}
		}
	}

	static class Screen extends Re4ctorViewController {
		public View getView() {
			return new View(RuntimeEnvironment.getApplication());
		}
	}

	ReactorSection section;

	@Before
	public void setUp() throws Exception {
		done.clear();
		Re4ctorApplication app = (Re4ctorApplication) RuntimeEnvironment.getApplication();
		app.initRe4ctor();
		ReactorController controller = app.getController();
		controller.registerPlugin(new Recorder());
		// Showing an object only records it and builds a plain view controller, so no real screens
		// are needed.
		controller.setUIFactory(new AndroidUIFactory() {
			public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
				done.add("show " + object.objectId);
				Screen screen = new Screen();
				screen.create(object, section, null);
				return screen;
			}
		});
		section = new ReactorSection(controller, new JSONObject(SECTION));
	}

	@Test
	public void parsesObjectsPropertiesAndStyles() {
		Form form = (Form) section.getObject("form1");
		assertEquals(9, form.getObjectType());
		assertEquals("F", form.objectTitle);
		// Property names keep their JSON order, b before a.
		assertArrayEquals(new String[] {"b", "a"}, form.getPropertyNames());
		assertEquals("in1", form.formItems[0].getItemObjectId());
		assertEquals("L", form.formItems[0].itemLabel);
		assertArrayEquals(new String[] {"select_cmd"}, form.formItems[0].commandIds);
		assertArrayEquals(new String[] {"t"}, form.formItems[0].commandTargets);
		assertEquals(7, section.getObject("in1").getObjectType());
		ChoiceInput choice = (ChoiceInput) section.getObject("ch");
		assertEquals(2, choice.initialSelection);
		// The choice whose id is "2" reports numeric id 2.
		assertEquals(2, choice.choiceItems[1].getNumericId());
		assertEquals("Two", choice.choiceItems[1].itemLabel);
		Menu menu = (Menu) section.getObject("m");
		assertEquals("form1", menu.menuItems[0].itemTarget);
		assertEquals("__globalres(c,i.png)", ((MenuItem) section.getObject(menu.menuItems[0].itemId)).itemImage);
		assertArrayEquals(new String[] {"__mark(1)", "form1"}, ((CompositeTarget) section.getObject("comp")).getTargets());
		// Only form1 has type 9.
		assertEquals(1, section.getObjects(9).length);
		assertNull(section.getObject("nothing"));

		// "c" comes from style st as x. With no style the empty-named style gives d. "e" is in
		// neither, so the default z is returned.
		assertEquals("x", section.getStyleString("c", "st", "z"));
		assertEquals("d", section.getStyleString("c", null, "z"));
		assertEquals("z", section.getStyleString("e", "st", "z"));
		assertNull(section.getStyleValue("e", "st"));
		assertEquals(42, section.getIntParameter("n", 0));
		assertEquals(7, section.getIntParameter("none", 7));

		// Null text compiles to an empty string; the b tag becomes one StyleSpan over "a b".
		assertEquals("", section.getCompiledText(null).toString());
		Spanned text = (Spanned) section.getCompiledText("a <b>b</b>");
		assertEquals("a b", text.toString());
		assertEquals(1, text.getSpans(0, 3, StyleSpan.class).length);

		// Changes to the clone's text and properties must leave the original unchanged.
		TextBox copy = (TextBox) section.getObject("tb").cloneObject();
		copy.setText("E");
		copy.setProperty("p", "1");
		assertEquals("T", ((TextBox) section.getObject("tb")).getText());
		assertFalse(section.getObject("tb").hasProperty("p"));
	}

	@Test
	public void runsSequencesCompositesAndNestedMacros() {
		// In order, __mark(a) reaches the plugin, "nothing" names no object and leaves no record,
		// and comp runs __mark(1) and then shows form1. ct(...) itself is never recorded, while
		// its nested targets run in order: __mark(c(d,e)) reaches the plugin whole, and tb is
		// shown last.
		section.invokeTarget("__mark(a) nothing comp ct(__mark(b),ct(__mark(c(d,e)),tb))");
		assertEquals(List.of("__mark(a)", "__mark(1)", "show form1", "__mark(b)", "__mark(c(d,e))", "show tb"), done);
		assertSame(section.getObject("tb"), section.getCurrentUI().getObject());

		// __back makes form1 the current view controller again.
		section.invokeTarget("__back __null");
		assertSame(section.getObject("form1"), section.getReactorController().uiController.getCurrentViewController().getObject());
	}

	@Test
	public void timeoutsFireUnlessStopped() {
		// Both timeouts are set to 1000 ms, and t2 is stopped before it fires. After 999 ms
		// nothing has run; 2 ms more passes 1000 ms, so only t1's mark is recorded.
		section.invokeTarget("__starttimeout(t1,__mark(fired),1000) __starttimeout(t2,ct(__mark(stopped)),1000)");
		section.invokeTarget("__stoptimeout(t2)");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(done.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
		assertEquals(List.of("__mark(fired)"), done);
	}

	@Test
	public void targetsFromWorkerThreadsRunOnMainThread() throws Exception {
		// The entry has no " off main" suffix, which shows the macro ran on the main looper once
		// the worker had finished and the looper was idled.
		Thread worker = new Thread(() -> section.invokeTarget("__mark(w)"));
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("__mark(w)"), done);
	}

	@Test
	public void scriptParameters() {
		// Parameters split on top-level commas only, so the quoted x,y and the nested g(b,c) stay
		// whole. The empty fourth parameter is "", while index 5, past the five parameters, is
		// null.
		String macro = "f(a,\"x,y\",g(b,c),,h)";
		assertEquals("a", Script.getFirstParameter(macro));
		assertEquals("x,y", Script.unquoteString(Script.getSecondParameter(macro)));
		assertEquals("g(b,c)", Script.getParameter(macro, 2));
		assertEquals("", Script.getParameter(macro, 3));
		assertNull(Script.getParameter(macro, 5));
		// isMacro matches only the outer name.
		assertTrue(Script.isMacro(macro, "f"));
		assertFalse(Script.isMacro(macro, "g"));
		// Spaces inside parentheses do not split, so "f(b c)" stays one part.
		assertArrayEquals(new String[] {"a", "f(b c)", "d"}, ReactorController.splitString("a f(b c) d", " "));
	}
}
