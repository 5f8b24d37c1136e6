package com.privimex.messenger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import standin.ServiceStandIn;

/**
 * Test helper: the service stand-in on a copy of stubs/data, the Messenger started as a user
 * starts it (in the working folder, a copy of install/), and work on its widgets on the UI thread.
 */
public class Running
{
  public static File data;
  public static Display display;

  /**
   * Copies stubs/data to a new folder, lets the test change it, and starts the stand-in on it.
   */
  public static File startStandIn() throws IOException
  {
    Path from = new File(System.getProperty("standin.data")).toPath();
    Path to = Files.createTempDirectory("standin");
    try (Stream<Path> files = Files.walk(from))
    {
      for (Path path : (Iterable<Path>) files::iterator)
        Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    data = to.toFile();
    ServiceStandIn.start(data);
    return data;
  }

  /**
   * Runs Messenger.main on a thread of its own, which makes the Display.
   */
  public static void startMessenger() throws Exception
  {
    Thread main = new Thread(() -> {
      try
      {
        Messenger.main(new String[0]);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });
    main.setDaemon(true);
    main.start();
    waitFor(() -> Display.findDisplay(main) != null);
    // the Display is made while the class loads: this waits for it to finish
    Messenger.getInstance();
    display = Display.findDisplay(main);
  }

  /**
   * Runs the call on the UI thread and returns its result; what it throws is thrown here, so
   * that the program's event loop goes on.
   */
  public static <T> T ui(Callable<T> call)
  {
    Object[] result = new Object[1];
    Exception[] thrown = new Exception[1];
    display.syncExec(() -> {
      try
      {
        result[0] = call.call();
      }
      catch (Exception e)
      {
        thrown[0] = e;
      }
    });
    if (thrown[0] != null)
      throw new RuntimeException(thrown[0]);
    return (T) result[0];
  }

  /**
   * Waits up to 20 seconds for the condition, asked on the UI thread.
   */
  public static void waitFor(Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (true)
    {
      Boolean met = display == null ? condition.call() : ui(condition);
      if (Boolean.TRUE.equals(met))
        return;
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting");
      Thread.sleep(100);
    }
  }

  /**
   * The open shell with this title, waiting for it; on the UI thread.
   */
  public static Shell shell(String title) throws Exception
  {
    Shell[] found = new Shell[1];
    waitFor(() -> {
      for (Shell shell : display.getShells())
        if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText()))
          found[0] = shell;
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * The text of all labels of a shell.
   */
  public static String labels(Shell shell)
  {
    return ui(() -> {
      StringBuilder text = new StringBuilder();
      for (Control control : shell.getChildren())
        if (control instanceof Label)
          text.append(((Label) control).getText());
      return text.toString();
    });
  }

  /**
   * The first control of the class whose text starts with the given one (any text when null).
   */
  public static <T extends Control> T find(Composite parent, Class<T> type, String text)
  {
    return ui(() -> {
      for (Control control : parent.getChildren())
      {
        if (type.isInstance(control) && (text == null || textOf(control).trim().startsWith(text)))
          return (T) control;
        if (control instanceof Composite)
        {
          T inside = find((Composite) control, type, text);
          if (inside != null)
            return inside;
        }
      }
      return null;
    });
  }

  private static String textOf(Control control) throws Exception
  {
    try
    {
      return String.valueOf(control.getClass().getMethod("getText").invoke(control));
    }
    catch (NoSuchMethodException e)
    {
      return "";
    }
  }

  /**
   * The item of a menu bar's drop-down, e.g. item(shell, "&File", "&Connect").
   */
  public static MenuItem item(Shell shell, String menu, String entry)
  {
    return ui(() -> {
      for (MenuItem top : shell.getMenuBar().getItems())
        if (top.getText().equals(menu))
          for (MenuItem item : top.getMenu().getItems())
            if (item.getText().equals(entry))
              return item;
      return null;
    });
  }

  /**
   * The item of a pop-up menu with this text.
   */
  public static MenuItem item(Menu menu, String entry)
  {
    return ui(() -> {
      for (MenuItem item : menu.getItems())
        if (item.getText().equals(entry))
          return item;
      return null;
    });
  }

  /**
   * Selects a widget as a click does: its selection listeners run on the UI thread.
   */
  public static void click(Widget widget)
  {
    ui(() -> {
      widget.notifyListeners(SWT.Selection, new Event());
      return null;
    });
  }
}
