/*
 * Answers Swing dialogs from a daemon thread so tests can run the PIN prompt and message boxes
 * unattended. Every 100 ms it inspects every showing window on the event dispatch thread. It types
 * the PIN into a PasswordWindow and presses its default button, and it records and dismisses any
 * option pane. Messages collect in a copy-on-write list that tests read after leave() has joined
 * the thread.
 */
package com.lorvaren.msamb.dsc;

import com.lorvaren.msamb.dsc.util.PasswordWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * A person at the screen, until they leave: types the PIN into the PIN dialog
 * and presses Ok, reads each message box and presses its button.
 */
public class Person implements Runnable {

	private final String pin;
	private final Thread thread = new Thread(this);
	/**
	 * Volatile so the polling thread sees the write from leave().
	 */
	private volatile boolean present = true;
	public final List<String> messages = new CopyOnWriteArrayList<String>();

	public Person(String pin) {
		this.pin = pin;
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Returns only after the loop finishes its current pass, so no dialog is touched afterwards.
	 */
	public void leave() throws InterruptedException {
		present = false;
		thread.join();
	}

	public void run() {
		while (present) {
			try {
				// invokeAndWait runs the inspection on the event dispatch thread, where Swing
				// components may be changed; any exception ends the thread.
				SwingUtilities.invokeAndWait(this::look);
				Thread.sleep(100);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void look() {
		for (Window window : Window.getWindows()) {
			if (!window.isShowing()) {
				continue;
			}
			JOptionPane box = find(window, JOptionPane.class);
			// The PasswordWindow check comes first, so a PIN dialog is never recorded as a
			// message.
			if (window instanceof PasswordWindow) {
				find(window, JPasswordField.class).setText(pin);
				((PasswordWindow) window).getRootPane().getDefaultButton().doClick();
			} else if (box != null) {
				messages.add(String.valueOf(box.getMessage()));
				find(box, JButton.class).doClick();
			}
		}
	}

	/**
	 * Depth-first search that returns the first component of the type, or null if there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
