/*
 * Builds a MicroEmulator Common with a window-less display, J2SE input and fonts and the default
 * device, then loads the named MIDlet with the system class loader and starts it. The first start
 * after reset captures the emulator's in-memory RecordStoreManager in a static field and each
 * later start reuses it.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts a MIDlet on MicroEmulator's default device with no window, as org.microemu.app.Headless
 * does, with its RecordStores in memory. A restart keeps the RecordStores of the earlier start.
 */
final class Phone {
	private static RecordStoreManager stores;

	static MIDlet start(String midletClass) {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources resolve against the class of whichever MIDlet is current at call time.
			public InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}

			// False tells the MIDlet it need not exit; no request is carried out.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common emulator = new Common(context);
		List<String> params = new ArrayList<String>();
		params.add("--rms");
		params.add("memory");
		// The system class loader lets tests read and set the game's static fields, such as
		// Settings.soundOn, as the game sees them.
		params.add("--appclassloader");
		params.add("system");
		params.add(midletClass);
		emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Swapped after initParams has made a manager and before initMIDlet starts the MIDlet, so
		// the MIDlet opens the shared stores.
		if (stores == null) {
			stores = emulator.getRecordStoreManager();
		} else {
			emulator.setRecordStoreManager(stores);
		}
		emulator.initMIDlet(true);
		return MIDletBridge.getCurrentMIDlet();
	}

	/**
	 * Forgets the RecordStores, as on a phone where the suite was never run.
	 */
	static void reset() {
		stores = null;
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted sleep is rethrown unchecked so callers need not declare it.
			throw new RuntimeException(e);
		}
	}
}
