/*
 * Checks the application's files against CRC lists fetched from each base URL, asks the user once
 * whether to replace the ones that differ, then downloads and installs them while driving two SWT
 * progress bars. The worker thread does the network and file work itself and sends every widget
 * change and dialog through the Display's syncExec, so it needs the UI thread to keep pumping
 * events meanwhile. The user's answer comes back through setDoUpdate, and the processed table
 * makes a file listed by an earlier base URL take priority over later ones.
 */
package com.privimex.update;

import com.privimex.messenger.util.HushURL;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.zip.CRC32;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class ThreadDownloadUpdates extends Thread
{

	/**
	 * Stays 0 until the user answers: 1 from Yes starts the downloads and -1 from No skips them.
	 * Mismatches are collected only while it is 0.
	 */
	int doUpdate = 0;
	boolean completed = false;
	
	/**
	 * Loaded from each crc.txt in turn and never cleared, so a later pass also enumerates the keys
	 * of earlier lists; the processed table skips those keys.
	 */
	Properties configuration;
	
	/**
	 * Tried in order, so the first URL's list takes priority for any file it names.
	 */
	String[] baseURL;
	ProgressBar bar;
	ProgressBar barTotal;
	Update update;
	
	/**
	 * Hashtable containing files which
	 * have already been processed (to 
	 * ensure the same file is not 
	 * processed twice).
	 */
	Hashtable processed = new Hashtable();
	
	
	public ThreadDownloadUpdates(Update update, ProgressBar bar, String[] baseURL)
	{
		configuration = new Properties();
		this.baseURL = baseURL;
		this.bar = bar;
		this.update = update;
	}
	
	public void run()
	{
		try
		{
			Stack updatesRequired = new Stack();
			final StringBuffer updateMessageBuffer = new StringBuffer();
			
			int dTotal = 0;
			
			int z=0;
			for (z=0; z<baseURL.length; z++)
			{
				// download set of latest crc's
				configuration.load(
						new ByteArrayInputStream(
								HushURL.httpGet( baseURL[z] + "crc.txt",update.getDisplay(), bar).getBytes()) );
				
				Enumeration e = configuration.propertyNames();
				
				String actualCRC32;
				String key;
				String name;
				String[] parts;
				while (e.hasMoreElements())
				{
					key = (String)e.nextElement();
					// local file name: ".ja_" entries map to ".jar", ".new" entries drop the suffix
					name = key;
					// For example app.ja_ is checked locally as app.jar, and settings.new is
					// checked as settings.
					if (name.length() > 4 && name.substring(name.length()-4).equalsIgnoreCase(".ja_"))
						name = name.substring(0,name.length()-1) + "r";
					if (name.length() > 4 && name.substring(name.length()-4).equalsIgnoreCase(".new"))
						name = name.substring(0,name.length()-4);
					
					// only files below the application folder are updated
					if (!isInsideBase(key) || !isInsideBase(name))
						continue;
					
					// Each value is the expected CRC-32 as a decimal string, then a comma, then
					// the size in bytes.
					parts = configuration.getProperty(key).split(",");
					
					actualCRC32 = null;
	
					
					// check whether file has already been processed
					if (processed.get( key.toLowerCase() ) == null)
					{
					
						// A missing local file gives null, which never equals the listed CRC, so
						// that file is always queued.
						actualCRC32 = getCRC32(name,Integer.parseInt(parts[1]), update.getDisplay());
						// a file checked against the customer's list is not checked again against the general one
						processed.put( key.toLowerCase(), "success");
		
						if (!parts[0].equals(actualCRC32))
						{
							if (doUpdate == 0)
							{
								updateMessageBuffer.append("\t" + name + " [" + Integer.parseInt(parts[1]) / 1024 + "kB]\n");
								
								// Stored as URL, key and size joined by commas; the download loop
								// splits them apart again on commas.
								updatesRequired.addElement(
										baseURL[z] + "," +
										key + "," + 
										parts[1]);
								
								// Running byte total that becomes the total bar's maximum; files
								// of 2048 and 1024 bytes give 3072.
								dTotal = dTotal + Integer.parseInt(parts[1]);
							}
						}
					}
				}
			}
			
			
			if (doUpdate == 0 && updatesRequired.size() > 0)
			{
				final ThreadDownloadUpdates downloadThread = this;
				// syncExec blocks this thread until waitFor returns, so doUpdate is already set
				// when it is checked below.
				update.getDisplay().syncExec(
						new Runnable()
						{
							public void run()
							{
								// create dialog box to ask whether or not an upgrade should take place
								new UpdateDialogBox( downloadThread,
										update.getDisplay(), 
										"Update", 
											"There are currently updates for the following files:\n\n" + 
												updateMessageBuffer.toString() + 															
															"\nProceed with update?"			)
								.waitFor();
							}
						});
			}
			
			if (doUpdate > 0)
			{		
				final int dSize = dTotal;
				barTotal = update.getTotal();
				update.getDisplay().syncExec(
					new Runnable()
					{
						public void run()
						{
							barTotal.setMinimum(0);
							barTotal.setMaximum(dSize);
						}
					});
				
				
				int dCount = 0;
				Enumeration e = updatesRequired.elements();
				String[] parts;
				String baseURL;
				int size;
				File file;
				boolean success;
				
				
				while (e.hasMoreElements())
				{
					
					parts = ((String)e.nextElement()).split(",");

					baseURL = parts[0];
					// The download is saved under the key as listed in crc.txt, not under the name
					// mapped from it.
					final String filename = parts[1];
					size = Integer.parseInt(parts[2]);
					
					success = true;
					try
					{
						file = null;
						update.setLabel("Downloading:\n" + filename + " - " + size / 1024 + "kB");	
						file = HushURL.httpGetToFile(baseURL + "files/" + filename,update.getDisplay(), bar);
						success = true;
		
						// Sets sep to the first slash's index when that index is past 0. For
						// lib/a.jar the first pass cuts dir to lib, the next finds no slash, and
						// the loop ends with sep 3. A name that starts with a slash leaves sep at
						// 0.
						String dir = filename;
						int i = dir.indexOf("/");
						int sep=0;
						while ( i > 0 )
						{
							i = dir.indexOf("/");
							if (i > 0)
							{
								dir = dir.substring(0, i);
								sep = i;
							}
						}
						if (sep > 0)
						{
							String path = filename.substring(0, filename.lastIndexOf("/"));
							// create directories if not already existing
							new File(path).mkdirs();
						}
						File target = new File(filename);
						// The old file is removed first because File.renameTo can fail onto an
						// existing target on some platforms.
						target.delete();
						if (!file.renameTo(target))
							success = false;
						else
						{
							dCount = dCount + size;
							final int dCount1 = dCount;
							update.getDisplay().syncExec(
									new Runnable()
									{
										public void run()
										{
											barTotal.setSelection(dCount1);
										}
									});
						}
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						success = false;
					}

					
					// The error dialog's OK button exits the process with status 1, so the first
					// failed file ends the whole update.
					if (!success)
					{
						update.getDisplay().syncExec(
								new Runnable()
								{
									public void run()
									{
										// create dialog box to show error that jar could not be downloaded
										new UpdateErrorDialogBox(update.getDisplay(), "Update", 
																 "Failure updating: " + 
																 		filename + 
																 		"\n\n" +
																 		"Please make sure the application\n" +
																 		"is not currently running.\n\n" +
																 		"Press OK to exit.")
										.waitFor();
									}
								});
						
					}
					
				}
			
				// Leaves the finished bars on screen briefly before the thread ends and Update
				// goes on to launch the application.
				try { Thread.sleep(2000); } catch (InterruptedException ie) { }
			}
		}
		catch (Throwable t)
		{
			// Any failure ends the thread, such as an unreachable server or a size that is not a
			// number, and Update then carries on and launches the application.
			t.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Returns the local file's CRC-32 as a decimal string, or null if the file cannot be opened.
	 * Read progress shows on the per-file bar scaled to the listed size, and the bar only moves
	 * while the bytes read stay within that size.
	 */
	public String getCRC32(final String path,final int size, Display display)
	{
		FileInputStream is;
		
		try
		{
			is = new FileInputStream(path);
		} 
		catch (FileNotFoundException e)
		{
			return null;
		}
		byte[] b = new byte[8196];
		int len = 0;
		int total = 0;
		CRC32 check = new CRC32();
		
		check.reset();
		
		display.syncExec(
				new Runnable()
				{
					public void run()
					{
						ThreadDownloadUpdates.this.bar.setMinimum(0);
						ThreadDownloadUpdates.this.bar.setMaximum(size);
					}
				});
		
		update.setLabel("Verifying file integrity.\n" + path );					

		
		do
		{
			
			try
			{
				len = is.read(b);
				if (len > 0)
				{
					check.update(b, 0, len);
					total = total + len;
					final int ftotal = total;
					if (total <= size)
					{
						display.syncExec(
								new Runnable()
								{
									public void run()
									{
										ThreadDownloadUpdates.this.bar.setSelection(ftotal);
									}
								});
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		} while (len > -1);
		
		try
		{
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return  Long.toString(check.getValue());
	}
	
	public void setDoUpdate(int i)
	{
		doUpdate = i;
	}
	
	/**
	 * True only when the canonical path lies under the working directory. With base /opt/app the
	 * prefix is /opt/app/, so ../x and /opt/application/x are both rejected. An IOException counts
	 * as outside.
	 */
	private boolean isInsideBase(String path)
	{
		try
		{
			String base = new File(".").getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return new File(path).getCanonicalPath().startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
