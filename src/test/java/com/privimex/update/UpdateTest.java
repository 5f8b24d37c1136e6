package com.privimex.update;

import static com.privimex.messenger.Running.*;
import static org.junit.Assert.*;

import com.privimex.messenger.Running;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The updater run in the installation folder against the stand-in's update lists.
 */
public class UpdateTest
{
  /**
   * Starts Update on a thread of its own, as the updater is started in the installation folder.
   */
  static Thread startUpdate() throws Exception
  {
    Thread update = new Thread(Update::new);
    update.setDaemon(true);
    update.start();
    // the Display is usable once it answers a syncExec
    waitFor(() -> {
      try
      {
        Display.findDisplay(update).syncExec(() -> {});
        return true;
      }
      catch (RuntimeException notYet)
      {
        return false;
      }
    });
    Running.display = Display.findDisplay(update);
    return update;
  }

  static Shell question() throws Exception
  {
    Shell[] found = new Shell[1];
    waitFor(() -> {
      for (Shell shell : display.getShells())
        if (!shell.isDisposed() && labels(shell).contains("Proceed with update?"))
          found[0] = shell;
      return found[0] != null;
    });
    return found[0];
  }

  @Test
  public void updateDownloadsWhatDiffersFromBothLists() throws Exception
  {
    File data = startStandIn();
    new File(data, "updates/demo/files/docs").mkdirs();
    Files.write(new File(data, "updates/demo/files/docs/changes.txt").toPath(), "customer's".getBytes());
    new File(data, "updates/files").mkdirs();
    Files.write(new File(data, "updates/files/notes.txt").toPath(), "everyone's".getBytes());
    Files.write(new File("notes.txt").toPath(), "old".getBytes());
    new File("docs/changes.txt").delete();
    Files.write(new File(data, "updates/files/errorcodes.properties").toPath(), Files.readAllBytes(new File("errorcodes.properties").toPath()));
    // the installed copy is the customer's: the general list's other version is not offered
    Files.write(new File("same.txt").toPath(), "customer's".getBytes());
    Files.write(new File(data, "updates/demo/files/same.txt").toPath(), "customer's".getBytes());
    Files.write(new File(data, "updates/files/same.txt").toPath(), "everyone's".getBytes());
    // downloads land in the installation folder even when the temp folder is on another file system
    System.setProperty("java.io.tmpdir", "/dev/shm");

    Thread update = startUpdate();
    Shell question = question();
    String files = labels(question);
    assertTrue(files.contains("docs/changes.txt") && files.contains("notes.txt"));
    assertFalse(files.contains("errorcodes.properties") || files.contains("same.txt"));
    click(find(question, Button.class, "&Yes"));
    update.join(20000);
    assertEquals("customer's", new String(Files.readAllBytes(new File("docs/changes.txt").toPath())));
    assertEquals("everyone's", new String(Files.readAllBytes(new File("notes.txt").toPath())));
  }
}
