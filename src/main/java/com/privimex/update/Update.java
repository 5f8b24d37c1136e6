/*
 * Shows an update progress window, runs ThreadDownloadUpdates against the configured server, then
 * starts the messenger application in a new JVM. All of it happens in the constructor: build and
 * open the window, read the properties file, start the worker, pump SWT events until the worker
 * finishes, reread the properties and exec javaw with the classpath found there. The worker calls
 * back into getDisplay, setLabel and getTotal, and their widget work runs through syncExec on this
 * thread's event loop.
 */
package com.privimex.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class Update 
{
	private String updateServer;
	private String newUpdateServer;
	private String customerId;
	private String classpath;
	private Properties configuration = new Properties();
	
	private Label label;
	private Label labelTotal;
	private Label labelProgress;
	
	private ProgressBar barTotal;
	
	/**
	 * Created by the thread that runs the constructor, so that thread becomes the UI thread that
	 * every syncExec call targets.
	 */
	private Display display = new Display();
	private int fileCount;
	private Shell dialog = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
	private int downloadSuccess;
	private int downloadPropertiesSuccess;
	
	/**
	 * Used by the dialog classes as their window icon; it stays null if images.jar cannot be read.
	 */
	public static Image ICON;	

	public static void main(String[] args)
	{
		new Update();
	}
	
	
	public Update()
	{
		try
		{
			JarFile jarFile = new JarFile("images.jar");
			
			ICON = new Image(
					display, 
					new ImageData(jarFile.getInputStream(jarFile.getEntry("messenger.ico"))),
					new ImageData(jarFile.getInputStream(jarFile.getEntry("messenger_mask.ico"))));
			jarFile.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}			
		
		dialog.setImage(ICON);
		
		dialog.setText("Update");
		dialog.setBackground(new Color(display, 255,255,255));
		
		label = new Label(dialog, SWT.HORIZONTAL);
		label.setFont(new Font(display,new FontData("Verdana", 8, 8)));
		label.setBackground(new Color(display, 255,255,255));
		label.setText("Retrieving update information.               \n\n");

		labelProgress = new Label(dialog, SWT.HORIZONTAL);
		labelProgress.setFont(new Font(display,new FontData("Verdana", 8, 8)));
		labelProgress.setBackground(new Color(display, 255,255,255));
		labelProgress.setText("Progress:");
		
		ProgressBar bar = new ProgressBar(dialog, SWT.SMOOTH | SWT.HORIZONTAL);
		
		labelTotal = new Label(dialog, SWT.NONE);
		labelTotal.setFont(new Font(display,new FontData("Verdana", 8, 8)));
		labelTotal.setBackground(new Color(display, 255,255,255));
		labelTotal.setText("Total download progress:");
		
		barTotal = new ProgressBar(dialog, SWT.SMOOTH | SWT.HORIZONTAL);
		
		// margins
		int i = 10;
		int j = 10;
		
		GridLayout gridLayout = new GridLayout ();
		gridLayout.marginWidth = i;
		gridLayout.marginHeight = j;
		dialog.setLayout (gridLayout);
		GridData gridData;
		
		//Label label 
		gridData = new GridData ();
		gridData.grabExcessHorizontalSpace = true;
		label.setLayoutData (gridData);		
		
		//Label 
		gridData = new GridData ();
		gridData.grabExcessHorizontalSpace = true;
		labelProgress.setLayoutData (gridData);		
		
		//ProgressBar
		gridData = new GridData ();
		gridData.horizontalAlignment = GridData.CENTER ;
		gridData.grabExcessHorizontalSpace = true;
		bar.setLayoutData (gridData);		

		//Label 
		gridData = new GridData ();
		gridData.grabExcessHorizontalSpace = true;
		labelTotal.setLayoutData (gridData);		
		
		//ProgressBar
		gridData = new GridData ();
		gridData.horizontalAlignment = GridData.CENTER ;
		gridData.grabExcessHorizontalSpace = true;
		barTotal.setLayoutData (gridData);				
		
		
		dialog.pack();
		Rectangle screenSize = display.getBounds();
		Rectangle dialogSize = dialog.getClientArea();
		// Centres the window by its client area; a screen 1024 wide and a dialog 300 wide give x
		// 362.
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);	
		dialog.open();
		
		try
		{
			// A missing properties file throws here, which skips both the update and the launch.
			loadConfiguration();
			
			// The customer-specific folder comes first, so its crc.txt wins over the general one
			// for files that both list.
			ThreadDownloadUpdates d = new ThreadDownloadUpdates(this, bar,
					new String[] {updateServer + "/updates/" + customerId + "/",
								  updateServer + "/updates/" });
			
			d.start();
			
			// The worker's syncExec calls can only run while this thread reads and dispatches
			// events, so the loop has to keep going until the worker ends.
			while (d.isAlive())
			{
				if (!display.readAndDispatch())
				{
					try
					{
						Thread.sleep(10);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// load the (potentially) amended properties, including new classpath
			loadConfiguration();

				
			// if operating system is win98, use the fix to execute classpath
			
			try 
			{
				label.setText("Launching application, please wait...");
				String command;
				String osName = System.getProperty("os.name");
				if (osName.equals("Windows 98"))
				{
					command = "start javaw.exe -cp " + classpath + " com.privimex.messenger.Messenger";
				}
				else
				{
					command = "javaw -cp " + classpath + " com.privimex.messenger.Messenger";
				}
				
				Runtime.getRuntime().exec(command);
				
				// Keeps the window responsive for about two seconds, 20 passes of up to 100 ms
				// each, before the constructor returns.
				for (i=0; i<20; i++)
				{
					if (!display.readAndDispatch())
					{
						Thread.sleep(100);
					}
				}
				
			}
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		
	}


	public Display getDisplay()
	{
		return display;
	}
	
	/**
	 * Runs System.exit(1) on the UI thread, and the calling thread never resumes.
	 */
	public void close()
	{
		display.syncExec(
			new Runnable()
			{
				public void run()
				{
					System.exit(1);
				}
			});
	}	
	
	/**
	 * The worker can call this because SWT lets only the UI thread touch widgets: the change runs
	 * there while the caller waits.
	 */
	public void setLabel(final String message)
	{
		display.syncExec(
				new Runnable()
				{
					public void run()
					{
						label.setText(message);
					}
				});
	}
	
	public ProgressBar getTotal()
	{
		return barTotal;
	}
	
	private void loadConfiguration()
	throws IOException
	{
		File f;
		
		try
		{
			// Uses the first file that exists: messenger.<os.name>.properties, then
			// messenger.<os.arch>.properties, then messenger.properties. On Linux the first try is
			// messenger.Linux.properties.
			f = new File("messenger." + System.getProperty("os.name") + ".properties");
			if (!f.isFile() ) 
				f = new File("messenger." + System.getProperty("os.arch") + ".properties");
			if (!f.isFile() ) 
				f = new File("messenger.properties");
		}
		catch (Throwable t)
		{
			f = new File("messenger.properties");
		}
		
		FileInputStream is = new FileInputStream(f);		
		configuration.load(is);
		is.close();		
		// A missing key leaves its field null, which then shows up as the text null in the URLs
		// and the command.
		updateServer = configuration.getProperty("updateServer");
		classpath = configuration.getProperty("classpath");
		customerId = configuration.getProperty("customerID");
		// Cleared so that the reload after the update sees only the newly read file.
		configuration.clear();
	}
}
