/*
 * Runs a desktop instant-messaging client built on SWT and the echomine Jabber library, with one
 * shared instance reachable through getInstance(). main builds the instance, whose constructor
 * prepares shared colours, images and the message parser. run then loads a local properties file,
 * opens the login window and calls initialization, which applies pending file updates, loads
 * preferences, merges remote settings, checks the version and creates the engine; run then spins
 * the SWT event loop until both the login and contacts windows are closed. Presence and roster
 * events feed contactTable and rosterTable, and buildContacts redraws the contact tree from both
 * on the UI thread. Window bounds and tree expansion states live in preferences.properties and are
 * restored when the contacts window is built.
 */
package com.privimex.messenger;

import com.echomine.common.ParseException;
import com.echomine.jabber.DefaultMessageParser;
import com.echomine.jabber.Jabber;
import com.echomine.jabber.JabberSession;
import com.privimex.hee.Parameterized;
import com.privimex.messenger.chat.ChatSession;
import com.privimex.messenger.chat.WindowChat;
import com.privimex.messenger.dialog.DialogBox;
import com.privimex.messenger.login.WindowLogin;
import com.privimex.messenger.mail.ThreadCheckMail;
import com.privimex.messenger.platformhooks.PlatformHook;
import com.privimex.messenger.util.HushAudio;
import com.privimex.messenger.util.HushUsername;
import com.privimex.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.jar.JarFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jdom.Namespace;

/**
 * Nearly every method assumes the single instance built by main; getInstance() returns null until
 * the constructor call in main returns, so the constructor itself must not rely on it.
 */
public class Messenger implements Parameterized {
    /**
     * initialization compares this with the remote "version" property after removing every dot, so
     * "1.2.0310" is compared as the integer 120310.
     */
    public static final String VERSION = "1.2.0310";
    /**
     * Prefix of configuration keys whose values name PlatformHook classes; buildContactsWindow
     * instantiates one hook per matching key.
     */
    public static final String PLATFORM_HOOK = "platformHook.";

    /**
     * A 1x1 image painted in LIGHTBACKGROUND by the constructor.
     */
    public static Image CONTACTBLANK;

	/**
	 * These colours are created in the constructor against the shared display and stay null until
	 * then.
	 */
	public static Color URLTEXT;
	public static Color CHATTEXT;
	public static Color CHATNICKNAME;
	public static Color LIGHTBACKGROUND;
	public static Color LIGHTGREY1;		// Dark Grey
	public static Color LIGHTGREY2;		// Mid Grey
	public static Color DARKBORDER;
	public static Color SENDBUTTON;
	/**
	 * Starts as the same Color object as LIGHTGREY1; highlightSendButton switches it between BLACK
	 * and LIGHTGREY1, and readers see the change only when they next read the field.
	 */
	public static Color SENDBUTTONTEXT;
	public static Color WHITE;			
	public static Color BLACK;			

	
    /**
     * Loaded from images.jar in the constructor; any that were not loaded when an IOException
     * stopped the loading stay null, because the exception is only logged.
     */
    public static Image ICON, ICONALERT;
    public static Image LOGO, LOGOBOTTOM, LOGOABOUT;
    
    /**
     * Registered with parser so that an x element in this namespace is parsed by the named message
     * class.
     */
    public static final Namespace XMLNS_X_HUSHCHATSESSION = Namespace.getNamespace("jabber:x:hushchatsession");
	public static final int MSG_X_HUSHCHATSESSION = 500;
    
	// Singleton object and public singleton methods
	private static Messenger messenger;
	/**
	 * Returns null before main assigns the instance, including while the constructor runs.
	 */
	public static Messenger getInstance() { return messenger; }

	// Error codes
	public static ErrorCodes errorCodes = new ErrorCodes();
	
	/**
	 * Prints the trace to standard error and appends it, preceded by the current date, to
	 * MessengerExceptions.txt in the working directory; the writer is opened in append mode with
	 * autoflush, and a failure to write is printed rather than thrown, so callers can use this
	 * inside catch blocks.
	 */
	public static void logStackTrace(Throwable t){
		t.printStackTrace();
		try{
			PrintWriter out = new PrintWriter( new FileWriter("MessengerExceptions.txt", true), true);
			out.println(new java.util.Date());
			t.printStackTrace(out);
			out.close();
		}catch(Throwable t2){
			t2.printStackTrace();
		}
	}

	
    /**
     * Selects the JAXP-backed parser class through a system property before any Jabber parsing
     * happens, then builds the singleton and hands control to run, which returns only after the
     * event loop ends.
     */
    public static void main(String[] args) throws IOException, ParseException {
        System.setProperty( "com.echomine.jabber.SAXParser", "com.echomine.jabber.parser.JabberJAXPParser" );
        messenger = new Messenger();
        messenger.run();
        
    }
        
        
    /**
     * Maps an email address to its WindowChat; an entry is replaced when its stored window has
     * been disposed.
     */
    private Hashtable chatTable = new Hashtable();
    /**
     * Filled first from the local properties file in run and then from the downloaded file in
     * initialization, so downloaded keys replace local keys of the same name.
     */
    private Properties configuration = new Properties();
    /**
     * Loaded from and saved to preferences.properties; holds window bounds and tree expansion
     * flags as strings.
     */
    private Properties preferences = new Properties();
    private Tree contactTree;
	private TreeItem newMailContacts;		// description & most recent new mail messages
    private TreeItem onlineContacts;
    private TreeItem offlineContacts;
    private Combo presenceCombo;
    /**
     * Created when the class is initialised, which happens on the thread that calls main; that
     * same thread later runs the event loop, so it is the SWT UI thread.
     */
    private static Display display = new Display();
    private Jabber jabber;
    private JabberSession jabberSession;
    /**
     * Presence per cleaned JID: "online", "offline" or another presence word; buildContacts puts
     * "offline" under Offline and every other value under Online.
     */
    private Hashtable contactTable = new Hashtable();
	/**
	 * Subscription state per cleaned JID; buildContacts lists only entries absent from
	 * contactTable.
	 */
	private Hashtable rosterTable = new Hashtable();
    /**
     * Maps an id to its ChatSession, filled lazily by getChatSession.
     */
    private Hashtable chatSessions = new Hashtable();
    /**
     * Instance initialisers run before the constructor body, so this shell already exists during
     * construction; buildContactsWindow fills and opens it.
     */
    private Shell contactsWindow = new Shell(display);
    private DefaultMessageParser parser;
	
    /**
     * Set in run before initialization, which calls finishedInitialization on it; the event loop
     * in run checks it for disposal.
     */
    private WindowLogin loginWindow;
	
    private boolean connected = false;
    private boolean authenticated = false;
    private String jabberUsername;
    private String jabberPassword;
    private String jabberPort;
    private String imapServer;
    private ThreadCheckMail checkMail;
    private Collection platformHooks;
    
    /**
     * Set by whichever thread calls buildContacts and cleared on the UI thread by the queued
     * rebuild, hence volatile.
     */
    private volatile boolean buildingContacts = false;
    private String alias;
    private HushAudio audio;
    
    /**
     * False until run reads the "debug" property, so debug calls made from the constructor print
     * nothing.
     */
    private boolean debug = false;

    /**
     * Created at the end of a successful initialization; stays null if the download or the version
     * check ends it early.
     */
    public HushEngine hushEngine;


  /**
   * Creates the shared colours first because CONTACTBLANK and every later window read them;
   * display and contactsWindow already exist from the field initialisers.
   */
  public Messenger() throws IOException, ParseException {
      SENDBUTTON = new Color(display, 230, 230, 230);
      DARKBORDER = new Color(display, 0, 88, 144);
      LIGHTBACKGROUND = new Color(display, 241,246,250);
      LIGHTGREY1 = new Color(display, 80, 80, 80);
      LIGHTGREY2 = new Color(display, 120, 120, 120);
      WHITE = new Color(display, 255, 255, 255);			
      BLACK = new Color(display, 0, 0, 0);			

      CHATTEXT = new Color(display, 0, 0, 0);
      CHATNICKNAME = new Color(display, 0, 88, 144);
      URLTEXT = new Color(display, 0, 0, 255);
	    
      SENDBUTTONTEXT = LIGHTGREY1;
	
	    try{
    	    // images.jar is resolved against the working directory; an IOException here skips all
    	    // remaining image loads.
    	    JarFile jarImages = new JarFile("images.jar");
	
	        LOGO = new Image(display, new ImageData(jarImages.getInputStream(jarImages.getEntry("logo.png"))));
	        LOGOBOTTOM = new Image(display, new ImageData(jarImages.getInputStream(jarImages.getEntry("bottom_logo.png"))));
	        LOGOABOUT = new Image(display, new ImageData(jarImages.getInputStream(jarImages.getEntry("powered_by.gif"))));
		
	        // Each icon is built from an image plus a separate mask file, so its transparency
	        // comes from the mask.
	        ICON = new Image(display,
	            new ImageData(jarImages.getInputStream(jarImages.getEntry("messenger.ico"))),
				          new ImageData(jarImages.getInputStream(jarImages.getEntry("messenger_mask.ico"))));
	
	        ICONALERT = new Image(display,
	            new ImageData(jarImages.getInputStream(jarImages.getEntry("alert.ico"))),
				          new ImageData(jarImages.getInputStream(jarImages.getEntry("alert_mask.ico"))));
	        
	        jarImages.close();
	        
	    }catch(IOException e){
	    	logStackTrace(e);
	    }
		
	    // 1x1 blank image filled with the background colour
	    CONTACTBLANK = new Image(display, 1, 1);
	    // The GC is disposed right after filling because SWT graphics contexts hold native
	    // resources.
	    GC tempGC = new GC(CONTACTBLANK);
	    tempGC.setBackground(LIGHTBACKGROUND);
	    tempGC.fillRectangle(CONTACTBLANK.getBounds());
	    tempGC.dispose();
	    
	    parser = new DefaultMessageParser();
	    parser.setParser("x", XMLNS_X_HUSHCHATSESSION, "com.privimex.messenger.message.HushChatSessionXMessage");

	    jabber = new Jabber();
	    
	    debug("messenger created");

	}
		
  /**
   * Promotes downloaded updates in the working directory: each file whose name ends in .ja_ or
   * .new (any case, name longer than four characters) replaces the file named without that marker.
   * For "client.ja_" the target is "client.jar" (last character dropped, "r" added), and for
   * "settings.properties.new" it is "settings.properties". The target is deleted first and the
   * update renamed onto it; a failure shows a non-exiting error dialog and the loop continues with
   * the next file.
   */
  public void copyUpdatedFiles(){
	  
      FilenameFilter filter = new FilenameFilter() {
          public boolean accept(File dir, String name) {
	        return (name.length()>4 && 
	            ((name.substring(name.length()-4).equalsIgnoreCase(".ja_")) || (name.substring(name.length()-4).equalsIgnoreCase(".new")))) ;
          }
      };

	  File oldFile, newFile;
	  int i;
	  // File.list returns null if the directory cannot be read; the resulting exception escapes
	  // this method and is caught by initialization.
	  String[] tempString = new File(".").list(filter);
	  boolean success;
	  
	  for (i=0; i < tempString.length; i++){
		  try{
		  oldFile = new File(tempString[i]);
		  
		  
		  if(tempString[i].substring(tempString[i].length()-4).equalsIgnoreCase(".ja_"))
	            newFile = new File(tempString[i].substring(0,tempString[i].length()-1) + "r");
		  else 
			  newFile = new File(tempString[i].substring(0,tempString[i].length()-4));

		  
	      if(oldFile.isFile()){
		  	  // True at once when there is no target to delete.
		  	  success=!newFile.exists() || newFile.delete();		    		    	

		  	  // Retries the delete up to ten more times, one second apart, so a target that stays
		  	  // locked for a while can still be replaced; one freed after 3.5 seconds is deleted
		  	  // on the fourth retry, and the worst case waits about ten seconds per file.
		  	  for (int j=0;(j<10 && ! success) ; j++) {
		  		  Thread.sleep(1000);
		  		  success = newFile.delete();		    		    	
		  	  }

    		  // Renaming happens only after the target is gone, since File.renameTo does not
    		  // replace an existing file on every platform.
    		  if (!success){
    	            errorDialog("Unable to delete " + newFile.getName(), false);
    		  } else if (! oldFile.renameTo(newFile)) {
    	            errorDialog("Unable to rename " + oldFile.getName() + " to " + newFile.getName(), false);	    		        
	      	  } 
	        } 
		  }catch (Throwable t){
			  // Caught per file, so one failing entry does not stop the others.
			  logStackTrace(t);
		  }
	      
	  }
	  
    }
	
    /**
     * Runs on the UI thread through syncExec from run, after loginWindow exists. The order is
     * fixed: updated files are promoted before anything is read, preferences are loaded so later
     * windows can use them, and the remote configuration is merged before the version check reads
     * it. A failed download, a missing or non-numeric version, or any other exception in the
     * remote stage shows a blocking error dialog and disposes the display; an outdated version
     * does the same with its own message.
     */
    public void initialization() {

	  // update any other files
	  try{
	    copyUpdatedFiles();
	  }catch (Throwable t){
		  logStackTrace(t);
	  }
	    
	  // Load the preference file as soon as possible
	  try{
		// A missing preferences file is only logged, leaving preferences empty so every
		// getPreference returns null and defaults apply.
		FileInputStream preferencesStream = new FileInputStream("preferences.properties");
		preferences.load(preferencesStream);
		preferencesStream.close();
	  }catch (Throwable t){
		  logStackTrace(t);
	  }
      audio = new HushAudio();

      try {
        debug("Messenger.downloadProperties()");

		InputStream inStream = null;
		
		// Both keys must come from the local file loaded in run; if either is absent, string
		// concatenation puts the text null into the URL.
		String propertiesServer = configuration.getProperty("propertiesServer");
		String customerID = configuration.getProperty("customerID");

		// A server value S and customer C give the address S/updates/C/messenger.properties.
		HttpRequest httpRequest = new HttpRequest(propertiesServer + "/updates/" + customerID + "/messenger.properties");
		httpRequest.open();
		httpRequest.connect();
		
		// Loading into configuration adds the remote keys and overwrites local keys with the same
		// name.
		inStream = httpRequest.getInputStream();
		
	  	// Load master settings
        configuration.load(inStream);
        inStream.close();
        
        debug("Messenger.downloadProperties() completed.");
        
	    // Check Version
	    String currentVersion = VERSION;

	    // Removing the dots turns "1.2.0310" into "120310"; a remote "1.2.0400" becomes "120400",
	    // so 120310 < 120400 and the outdated branch runs.
	    currentVersion = currentVersion.replaceAll("\\.", "");
	    // getInstance() is the same object as this, since main assigned it before run called this
	    // method.
	    String newVersion = getInstance().getConfiguration().getProperty("version");
	    newVersion = newVersion.replaceAll("\\.", "");
	    
	    if (Integer.parseInt(currentVersion) < Integer.parseInt(newVersion)) {
    	  String newVersionMessage = "Sorry, you are not currently running the\n" +
    	  							"latest version.\n\n" +
    	  							"The application will now exit,\n" +
    	  							"please accept any updates on start.\n\n" +
    	  							"Running Version\t: " + VERSION + "\n" +
    	  							"Latest Version\t: " + getInstance().getConfiguration().getProperty("version");
    	  
          errorDialog(newVersionMessage, true);
          // Disposing the display releases every window and resource created on it.
          display.dispose();
    	  return;
	    }

	    // Created only after the version check passes.
	    hushEngine = new HushEngine(this);

        // Tells the login window that configuration, preferences and engine are ready.
        loginWindow.finishedInitialization();
      } catch(Throwable throwable) {
        logStackTrace(throwable);
        
        errorDialog("Could not retrieve properties from remote server. Are you connected to the Internet?", true);
        display.dispose();
   		return;
      }
    }
	
	
    /**
     * This is a reset, and initialization method.
     * 
     */
    public void buildContactsWindow() {    	

        // load the platform hooks
    	platformHooks = new ArrayList();
    	// Rebuilds platformHooks from every configuration key starting with platformHook.; the
    	// key's value is a class name, created with its no-argument constructor and given this
    	// messenger. A class that cannot be loaded, created or cast to PlatformHook is logged and
    	// skipped.
    	Enumeration enumeration = configuration.keys();

    	while (enumeration.hasMoreElements()) {
       		String key = (String) enumeration.nextElement();
       		if (PLATFORM_HOOK.length() <= key.length() &&
       				PLATFORM_HOOK.equals(key.substring(0, PLATFORM_HOOK.length())))
       		try {
     			PlatformHook hook = (PlatformHook) (Class.forName(configuration.getProperty(key))).newInstance();
				hook.setMessenger(this);
				platformHooks.add(hook);
       		}catch(Throwable t){
       			logStackTrace(t);
       		}
     	}
    	
        // contactsWindow
        contactsWindow.setImage(ICON);
        // Each call adds another shell listener to the same shell.
        contactsWindow.addShellListener(new ListenerContactsWindowShell());
        // The title shows the alias in brackets, such as [alice]; it reads [null] if setAlias was
        // not called first.
        contactsWindow.setText("[" + alias + "]");
        
        // set the contacts window size
        String contactsWindowX = getPreference("contactsWindow.x");
        // Bounds come from preferences written by saveContactsWindowBounds as decimal strings;
        // with no saved width and height the window defaults to 270 by 300.
        String contactsWindowY = getPreference("contactsWindow.y");
        String contactsWindowWidth = getPreference("contactsWindow.width");
        String contactsWindowHeight = getPreference("contactsWindow.height");

        if ((contactsWindowWidth == null) && (contactsWindowHeight == null))
	        contactsWindow.setSize(270,300);
        else
	        contactsWindow.setSize(Integer.parseInt(contactsWindowWidth),Integer.parseInt(contactsWindowHeight));

        if ((contactsWindowX != null) || (contactsWindowY != null))
	        contactsWindow.setLocation(Integer.parseInt(contactsWindowX),Integer.parseInt(contactsWindowY));
        
        // ensure the window isn't off screen
	    if (contactsWindow.getBounds().width + contactsWindow.getBounds().x > display.getBounds().width)
	      contactsWindow.setLocation(display.getBounds().width - contactsWindow.getBounds().width, contactsWindow.getBounds().y );	    
	    // These two checks pull the shell back inside the display: with a display 1024 wide, x 900
	    // and width 270, the right edge 1170 exceeds 1024, so x becomes 754; the bottom edge is
	    // handled the same way.
	    if (contactsWindow.getBounds().height + contactsWindow.getBounds().y > display.getBounds().height)
	      contactsWindow.setLocation(contactsWindow.getBounds().x, display.getBounds().height - contactsWindow.getBounds().height);	    

	    // The dark shell background shows through around the canvases as a border.
	    contactsWindow.setBackground(DARKBORDER);
        contactsWindow.setLayout(new FormLayout());
        
        Canvas contactsCanvas = new Canvas(contactsWindow, SWT.NONE);
        contactsCanvas.setBackground(DARKBORDER);
        contactsCanvas.setLayout(new FormLayout());
        
        // Paints a five-pixel LIGHTBACKGROUND frame with rounded corners on the dark canvas, using
        // a 10x10 quarter arc at each corner and a rectangle along each edge; the tree is inset by
        // canvasBorderSize, so the frame fills the gap between canvas edge and tree.
        contactsCanvas.addPaintListener(new PaintListener(){
          public void paintControl(PaintEvent e){
            GC contactsPainter = e.gc;
            // corners
            contactsPainter.setBackground(LIGHTBACKGROUND);
            contactsPainter.fillArc(0,0,10,10,90,90);
            contactsPainter.fillRectangle(0,5,5,contactsCanvas.getBounds().height-10);
            contactsPainter.fillArc(0,contactsCanvas.getBounds().height-10,10,10,180,90);
            contactsPainter.fillRectangle(5,contactsCanvas.getBounds().height-5, contactsCanvas.getBounds().width-10, contactsCanvas.getBounds().height);
            contactsPainter.fillArc(contactsCanvas.getBounds().width-10,contactsCanvas.getBounds().height-10,10,10,270,90);
            contactsPainter.fillRectangle(contactsCanvas.getBounds().width-10, 5, contactsCanvas.getBounds().width-5, contactsCanvas.getBounds().height-10);
            contactsPainter.fillArc(contactsCanvas.getBounds().width-10,0,10,10,0,90);
            contactsPainter.fillRectangle(5, 0, contactsCanvas.getBounds().width-10, 5);
          }
        });

        Canvas presenceCanvas = new Canvas(contactsWindow, SWT.NONE);
        presenceCanvas.setBackground(WHITE);
        presenceCanvas.setLayout(new FormLayout());

        // contactsWindow menu
        // top level menu
        Menu contactsMenu = new Menu(contactsWindow, SWT.BAR);
        contactsWindow.setMenuBar(contactsMenu);
        
        // 1st menu (File)
        MenuItem menuFile = new MenuItem(contactsMenu, SWT.CASCADE);
        menuFile.setText("&File");
        
        // submenu for 1st (File) menu
        Menu fileSubmenu = new Menu(contactsWindow, SWT.DROP_DOWN);
        
        // submenu items
        menuFile.setMenu(fileSubmenu);
        MenuItem menuFileConnect = new MenuItem(fileSubmenu, SWT.NONE);
        menuFileConnect.setText("&Connect");
        // The listener classes named here carry each menu action.
        menuFileConnect.addListener(SWT.Selection, new ListenerMenuConnect());
        
        MenuItem menuFileDisconnect = new MenuItem(fileSubmenu, SWT.NONE);
        menuFileDisconnect.setText("&Disconnect");
        menuFileDisconnect.addListener(SWT.Selection, new ListenerMenuDisconnect());
        
        MenuItem menuFileSeparator = new MenuItem(fileSubmenu, SWT.SEPARATOR);

        MenuItem menuFileExit = new MenuItem(fileSubmenu, SWT.NONE);
        menuFileExit.setText("&Exit");
        menuFileExit.addListener(SWT.Selection, new ListenerMenuExit());
        
        // 2nd (Contacts) menu
        // new menu
        MenuItem menuContacts = new MenuItem(contactsMenu, SWT.CASCADE);
        menuContacts.setText("&Contacts");
        
        // submenu for 2nd (Contacts) menu
        Menu contactsSubmenu = new Menu(contactsWindow, SWT.DROP_DOWN);
        
        // submenu items
        menuContacts.setMenu(contactsSubmenu);
        MenuItem menuContactsAddContact = new MenuItem(contactsSubmenu, SWT.NONE);
        menuContactsAddContact.setText("&Add Contact");
        menuContactsAddContact.addListener(SWT.Selection, new ListenerMenuAddContact());
        
        MenuItem menuContactsRemoveContact = new MenuItem(contactsSubmenu, SWT.NONE);
        menuContactsRemoveContact.setText("&Remove Contact");
        menuContactsRemoveContact.addListener(SWT.Selection, new ListenerMenuRemoveContact());
        
        // 3rd (Options) menu
        // new menu
        MenuItem menuOptions = new MenuItem(contactsMenu, SWT.CASCADE);
        menuOptions.setText("&Options");
        
        // submenu for 3rd (Options) menu
        Menu optionsSubmenu = new Menu(contactsWindow, SWT.DROP_DOWN);
        
        // submenu items
        menuOptions.setMenu(optionsSubmenu);
        MenuItem menuOptionsPreferences = new MenuItem(optionsSubmenu, SWT.NONE);
        menuOptionsPreferences.setText("&Preferences");
        menuOptionsPreferences.addListener(SWT.Selection, new ListenerMenuPreferences());
        
        // 4th (Help) menu
        MenuItem menuHelp = new MenuItem(contactsMenu, SWT.CASCADE);
        menuHelp.setText("&Help");
        
        // submenu items
        Menu helpSubmenu = new Menu(contactsWindow, SWT.DROP_DOWN);
        menuHelp.setMenu(helpSubmenu);
        MenuItem menuHelpAbout = new MenuItem(helpSubmenu, SWT.NONE);
        menuHelpAbout.setText("&About");
        menuHelpAbout.addListener(SWT.Selection, new ListenerMenuAbout());
        
        // contactsWindow/contactsCanvas
        contactTree = new Tree(contactsCanvas, SWT.SINGLE);
        contactTree.setBackground(LIGHTBACKGROUND);
        contactTree.addListener(SWT.MouseDoubleClick, new ListenerTreeDoubleClick());
  	    contactTree.addListener(SWT.MouseUp, new ListenerTreeMouseUp());
        contactTree.addTreeListener(new ListenerTreeCollapseExpand());
   	    // The same popup menu appears for a right click anywhere in the tree.
   	    Menu rightClickMenu = new Menu(contactsWindow, SWT.POP_UP);
  	    MenuItem sendMessageItem = new MenuItem(rightClickMenu, SWT.PUSH);
  	    sendMessageItem.setText("Send Message");
  	    sendMessageItem.addSelectionListener(new ListenerContextMenuSendMessage());

  	    MenuItem removeContactItem = new MenuItem(rightClickMenu, SWT.PUSH);
  	    removeContactItem.setText("Remove Contact");
  	    removeContactItem.addSelectionListener(new ListenerContextMenuRemoveContact());
  	    
  	    contactTree.setMenu(rightClickMenu);
        
  	    // Initial placeholder items; buildContacts clears the tree and recreates these three
  	    // groups on each rebuild, so the references held in the fields change.
  	    newMailContacts = new TreeItem(contactTree, SWT.NONE);
	    newMailContacts.setForeground(URLTEXT);
	    newMailContacts.setText("No new email message(s).");

	    new TreeItem(newMailContacts, SWT.NONE).setText("Most recent message");	    
	    TreeItem newMailMessage = new TreeItem(newMailContacts, SWT.NONE);
	    newMailMessage.setText("none");
	    newMailMessage.setForeground(LIGHTGREY1);	    

	    onlineContacts = new TreeItem(contactTree, 1);
	    onlineContacts.setImage((Image) null);
	    onlineContacts.setText("Online");

        offlineContacts = new TreeItem(contactTree, 2);
 	    offlineContacts.setImage((Image) null);
        offlineContacts.setText("Offline");
        
        // contactsWindow/presenceCanvas
        presenceCombo = new Combo(presenceCanvas, SWT.READ_ONLY);
        // These labels are what setPresence translates into Jabber presence values and what
        // updateToolTip maps to hook statuses.
        presenceCombo.setItems(new String[] {"Online", "Idle", "Away", "Busy", "Offline"});
        presenceCombo.setText("Offline");
        presenceCombo.setBackground(WHITE);
        presenceCombo.addSelectionListener(new ListenerComboModify());
        
        Image image=LOGOBOTTOM;
        Label hushLogo = new Label(presenceCanvas, SWT.NULL);
        hushLogo.setImage(image);
        
        // Define the various FormData's for our canvases
		int logoHorizSpace = 2;
		int logoVertSpace = 2;  
	  int canvasBorderSize = 5;  
        
        FormData formDataContactsCanvas = new FormData();
        formDataContactsCanvas.top = new FormAttachment(0, canvasBorderSize);
        formDataContactsCanvas.left = new FormAttachment(0, canvasBorderSize);
        formDataContactsCanvas.right = new FormAttachment(100, -canvasBorderSize);
        // Leaves room at the bottom for the logo row: with a 30-pixel logo the bottom offset is
        // -(30 + 2 + 2 + 5) = -39.
        formDataContactsCanvas.bottom = new FormAttachment(100, -image.getBounds().height - 2 - logoVertSpace - canvasBorderSize);
        contactsCanvas.setLayoutData(formDataContactsCanvas);
        
        FormData formDataPresenceCanvas = new FormData();
        // Attached five pixels below the contacts canvas, so the presence row takes whatever
        // height that canvas leaves.
        formDataPresenceCanvas.top = new FormAttachment(contactsCanvas,5);
        formDataPresenceCanvas.left = new FormAttachment(0, 0);
        formDataPresenceCanvas.right = new FormAttachment(100, 0);
        formDataPresenceCanvas.bottom = new FormAttachment(100, 0);
        presenceCanvas.setLayoutData(formDataPresenceCanvas);
        
        FormData formDataTree = new FormData();
        formDataTree.top = new FormAttachment(0, canvasBorderSize);
        formDataTree.left = new FormAttachment(0, canvasBorderSize);
        formDataTree.right = new FormAttachment(100, -canvasBorderSize);
        formDataTree.bottom = new FormAttachment(100, -canvasBorderSize);
        contactTree.setLayoutData(formDataTree);

	    FormData fdlogo = new FormData();
	    fdlogo.top = new FormAttachment(0, logoVertSpace);
	    fdlogo.right = new FormAttachment(100, -logoHorizSpace);		
	    hushLogo.setLayoutData(fdlogo);
	    
	    FormData fdsetpresence = new FormData();
	    // A FormAttachment to a control attaches to that control's bottom edge; subtracting the
	    // logo height lines the combo up with the logo instead, so a 30-pixel logo gives offset
	    // -28, two pixels below the logo's top.
	    fdsetpresence.top = new FormAttachment(hushLogo, (2 - image.getBounds().height));
	    fdsetpresence.left = new FormAttachment(0, logoHorizSpace);
	    presenceCombo.setLayoutData(fdsetpresence);
        
        
        // Opened only after all children and layout data are set, so the first layout uses them.
        contactsWindow.open();
        
    }

    /**
     * Records a presence type for the cleaned JID and asks for a tree rebuild only when the stored
     * type changes: a contact stored as online that receives online again triggers nothing, while
     * away replaces the entry and schedules buildContacts. A first presence for an unknown JID
     * counts as a change, because the lookup gives null.
     */
    public void addContact(String dirtyJID, String type)
    {
      // Get clean JID
      String clean = HushUsername.toEmail(dirtyJID);
      debug("addContact(" + clean + ", " + type + ");");

      // an unavailable presence from someone no longer in either table (it follows their removal) adds nobody
      if (type.equals("offline") && !contactTable.containsKey(clean) && !rosterTable.containsKey(clean))
        return;

      // Only update and rebuild when the status actually changed
      String currentContact = "";
      // Hashtable.get returns null for an unknown key and throws only for a null key, which this
      // catch swallows.
      try {
		currentContact = (String) contactTable.get(clean);
      } catch(Exception e) {
      }
      
      try {
        if(!(type.equals(currentContact))) {
          contactTable.put(clean, type);
        }
      } catch(Exception e) {
        logStackTrace(e);
      }
	  
      if(!(type.equals(currentContact))) {
        buildContacts();
      }
      
    }

    /**
     * Stores a subscription type for the cleaned JID and rebuilds after each stored update; a
     * stored online followed by offline leaves both the table and the tree untouched.
     */
    public void addRoster(String dirtyJID, String type)
    {
      // An online entry is never downgraded to offline through the roster table.

		String cleanJID = HushUsername.toEmail(dirtyJID);
		debug("addRoster(" + cleanJID + ", " + type + ");");
	
		
		
        String currentType = (String)rosterTable.get(cleanJID);
        boolean updateTable = true;
 
		if ((currentType != null) && (currentType.equals("online")) && (type.equals("offline")))
		    updateTable = false;
		    
        if(updateTable) {
          try {
            // Hashtable rejects null keys and values; the finally block still schedules a rebuild
            // if put throws.
            rosterTable.put(cleanJID, type);
          } catch(Exception e) {
            logStackTrace(e);
          } finally {
            buildContacts();
          }
        }
    }
	
    /**
     * Coalesces bursts of table changes into one redraw: the first call sets buildingContacts and
     * queues a rebuild on the UI thread, and calls made before that rebuild clears the flag return
     * at once, since the queued run reads their changes anyway. The rebuild redraws the whole tree
     * from both tables and then restores each group's expansion from preferences.
     */
    public void buildContacts()
    {
      // Skip if a rebuild is already pending
      if(buildingContacts) {
        return;
      }

      buildingContacts = true;
      
      // asyncExec returns at once, so callers on any thread do not wait for the redraw.
      display.asyncExec(new Runnable() {
      public void run() { 
        try {

          // Short delay before rebuilding the tree
          ThreadTimer lagTimer = new ThreadTimer(200);
          // The UI thread waits here for this timer thread to finish, giving further changes in a
          // burst time to land in the tables before they are read; no events are dispatched during
          // the wait.
          lagTimer.start();
          
          try {
          	
            lagTimer.join();
            
          } catch(InterruptedException ie) {
          }
          
          // from here on the tables are read: a change after this point asks for a rebuild of its own
          buildingContacts = false;
          
          // Now we start our buildContacts
          contactTree.removeAll();
          // contactTree.removeAll disposed the old group items, so the fields are pointed at fresh
          // ones; code holding an older reference sees a disposed item.
          newMailContacts = new TreeItem(contactTree, SWT.NONE);
          newMailContacts.setForeground(URLTEXT);
              
          // Without a mail thread or with no unread mail the group shows placeholders; otherwise
          // it shows the count plus the sender and subject of the latest message.
          if (checkMail == null || checkMail.getUnread() <= 0) {
	          newMailContacts.setText("No new email message(s).");

    	      new TreeItem(newMailContacts, SWT.NONE).setText("Most recent message");	    
        	  TreeItem newMailMessage = new TreeItem(newMailContacts, SWT.NONE);
	          newMailMessage.setText("none");
    	      newMailMessage.setForeground(LIGHTGREY1);	    
          } else {
              newMailContacts.setText("You have " + checkMail.getUnread() + " new email message(s).");

    	      new TreeItem(newMailContacts, SWT.NONE).setText("Most recent message");	    
        	  TreeItem newMailMessage = new TreeItem(newMailContacts, SWT.NONE);

        	  String messageFrom = "From: " + checkMail.getLastFrom();
        	  newMailMessage.setText(messageFrom);
    	      newMailMessage.setForeground(LIGHTGREY1);

    	      newMailMessage = new TreeItem(newMailContacts, SWT.NONE);
              String messageSubject = "Subject: " + checkMail.getLastSubject();
        	  newMailMessage.setText(messageSubject);
    	      newMailMessage.setForeground(LIGHTGREY1);
          }
          	  
          onlineContacts = new TreeItem(contactTree, 1);
            onlineContacts.setText("Online");
          offlineContacts = new TreeItem(contactTree, 2);
            offlineContacts.setText("Offline");
          
          // Roster entries of type from or both are listed under Offline and subscribe as Pending;
          // any other type is not shown.
          Enumeration enumeration = rosterTable.keys();
          
          // ROSTER TABLE ITEMS
          while (enumeration.hasMoreElements()) {
		    String buddy=(String)enumeration.nextElement();            
			if (buddy != null && contactTable.get(buddy) == null) { // online users show up through both
	          if (rosterTable.get(buddy).equals("from") || rosterTable.get(buddy).equals("both")) {
	            new TreeItem(offlineContacts, SWT.NONE).setText("("+"offline"+")"+" "+buddy);
	          } else if (rosterTable.get(buddy).equals("subscribe")) {
                new TreeItem(offlineContacts, SWT.NONE).setText("(Pending) " + buddy);
	          }
            }
          }
          
          enumeration = contactTable.keys();
		  TreeItem contactItem;
          
          // CONTACT TABLE ITEMS
          while (enumeration.hasMoreElements()) {
			String current = (String) enumeration.nextElement();
			if (current != null) {
              // A value of away puts "(away) bob@host" under Online, online shows the bare address
              // under Online, and offline shows "(offline) bob@host" under Offline.
              if(contactTable.get(current).equals("offline")) {
				contactItem = new TreeItem(offlineContacts, SWT.NONE);
				contactItem.setText("("+contactTable.get(current)+")"+" "+current);
              } else {
				contactItem = new TreeItem(onlineContacts, SWT.NONE);
				if (contactTable.get(current).equals("online"))
                  contactItem.setText(current);
				else
				  contactItem.setText("("+contactTable.get(current)+")"+" "+current);
              }
			}
		  }
        } catch(Exception e) {
          logStackTrace(e);
        } finally {
        	// Runs even after a failed rebuild; a group item that is missing or disposed is
        	// skipped, and anything but a stored "true" collapses the group.
        	if (offlineContacts!=null&&!offlineContacts.isDisposed()) {
	          String isExpanded = getPreference("contacts_offline_expanded");
	          if (isExpanded != null && isExpanded.equals("true"))
		          offlineContacts.setExpanded(true);
	          else
		          offlineContacts.setExpanded(false);
          }
          
          if (onlineContacts!=null&&!onlineContacts.isDisposed()) {
	          String isExpanded = getPreference("contacts_online_expanded");    
	          if (isExpanded != null && isExpanded.equals("true"))
		          onlineContacts.setExpanded(true);
	          else
		          onlineContacts.setExpanded(false);
          }
          

          if (newMailContacts!=null&&!newMailContacts.isDisposed()) {
	          String isExpanded = getPreference("contacts_newmail_expanded");
	          if (isExpanded != null && isExpanded.equals("true"))
		          newMailContacts.setExpanded(true);
	          else
		          newMailContacts.setExpanded(false);
          }
        }
      }});
    }

    /**
     * Runs on the UI thread through syncExec, so the caller blocks until it finishes. An existing,
     * undisposed window for toEmail is reused; otherwise a new one replaces the map entry. An
     * empty message only creates or raises the window, and specialEvent also brings it forward and
     * focuses its prompt.
     */
    public void newChatWindow(final java.util.Date datetime, final String toEmail, final String message, final boolean specialEvent)
    {
      display.syncExec(new Runnable() {
        public void run() {
          try {
            
            WindowChat chatWindow = null;
            boolean createWindow = false;
             
            if(chatTable.containsKey(toEmail)) {
              chatWindow = (WindowChat) chatTable.get(toEmail);
              if (chatWindow.isDisposed()) {
                createWindow = true;
              }
            } else {
              createWindow = true;
            } 
                  
            if(createWindow) {
              chatWindow = new WindowChat(toEmail, specialEvent);
              chatTable.put(toEmail, chatWindow);
                    
              // Beeps only for a window newly created here with text and specialEvent set, so
              // further messages to an open window do not beep.
              if (message.length() > 0 && specialEvent)
                  getAudio().beep();
            }

            if (message.length() > 0)
              chatWindow.print(datetime, toEmail, message, true);
                    
            if (specialEvent) {
              if (Messenger.getInstance().getContactsWindow().getMinimized())
                Messenger.getInstance().getContactsWindow().setFocus();
                        
              chatWindow.getChatPrompt().setFocus();
              chatWindow.setMinimized(false);
            }
            
          } catch (Throwable t) {
            // Errors here are only printed, not written to MessengerExceptions.txt.
            t.printStackTrace();
          }
        }
      });
    }
    
    
    public Jabber getJabber()
    {
      return jabber;
    }
        
    public JabberSession getJabberSession()
    {
      return jabberSession;
    }
        
    /**
     * Answers Parameterized lookups from the merged configuration, so after initialization remote
     * values win over local ones.
     */
    public String getParameter(String key)
    {
      return configuration.getProperty(key);
    }
        
    public Tree getTree()
    {
      return contactTree;
    }
    
    /**
     * Removes the cleaned JID from contactTable if present and always schedules a rebuild; a
     * roster entry for the same JID of type from, both or subscribe then shows again under
     * Offline.
     */
    public void removeContact(String dirtyJID)
    {
      // Get clean JID
      String clean = HushUsername.toEmail(dirtyJID);
      debug("removeContact(" + clean + ");");

      try {
		if(contactTable.containsKey(clean)) {
		  contactTable.remove(clean);
		}
      } catch(Exception e) {
        logStackTrace(e);
      }
  	       
      buildContacts();
    }

    /**
     * Removes only the roster entry; a JID still present in contactTable stays listed from there.
     */
    public void removeRoster(String dirtyJID)
    {
      // Get clean JID
      String clean = HushUsername.toEmail(dirtyJID);
      debug("removeRoster(" + clean + ");");

        try {
          if(rosterTable.containsKey(clean)) {
            rosterTable.remove(clean);
          }
        } catch(Exception e) {
          logStackTrace(e);
        }
  	       
        buildContacts();
    }
    
    
    /**
     * The local configuration is chosen by platform: with an os.name of Linux it tries
     * messenger.Linux.properties, then messenger.<os.arch>.properties, then messenger.properties.
     * A load failure shows a blocking error and returns before any window opens.
     */
    public void run() {
      try{
		try{
          File propertiesFile; 
          try{
              propertiesFile = new File("messenger." + System.getProperty("os.name") + ".properties");
              if(!propertiesFile.isFile()){
                propertiesFile = new File("messenger." + System.getProperty("os.arch") + ".properties");
              }
              if(!propertiesFile.isFile()){
                propertiesFile = new File("messenger.properties");
              }
          } catch(Throwable t3) {
            propertiesFile = new File("messenger.properties");
          }
		  FileInputStream propertiesStream = new FileInputStream(propertiesFile);
		  configuration.load(propertiesStream);
		  propertiesStream.close();
		}catch(Throwable t2){
			logStackTrace(t2);
			errorDialog("Could not load local messenger.properties file", true);
			display.dispose();
			return;
		}
		  
        	  
        
        // new Boolean is true only for the text true in any letter case, and false when the key is
        // missing.
        debug = new Boolean(configuration.getProperty("debug")).booleanValue();

		if(debug){    				  
            System.err.println("Debugging is turned on");
		}

        loginWindow = new WindowLogin(display);
		
         
        // Called from the UI thread itself, so syncExec runs initialization directly before
        // continuing.
        getDisplay().syncExec(new Runnable() {
           public void run() {
              initialization();
           }
        });
    
        
      } catch(Throwable t) {
    	logStackTrace(t);
    	// Errors raised after the local file loaded land here, and the event loop below still runs
    	// afterwards.
    	errorDialog("An unexpected error occured.  See MessengerExceptions.txt.  (" + t.toString() + ")", true);
      }
      
      // Dispatches while either shell is open, so closing the login window after the contacts
      // window has opened does not end the application.
      while (!(loginWindow.isDisposed()) || !(contactsWindow.isDisposed())) {
        if (!display.readAndDispatch()) display.sleep();
      }
      
      // Reached only when both shells are disposed; exitApplication bypasses this by calling
      // System.exit.
      display.dispose();
    }
    
    public void setJabber(Jabber jabber)
    {
      this.jabber = jabber;
    }
        
    public void setJabberSession(JabberSession jabberSession)
    {
      this.jabberSession = jabberSession;
    }
    
    /**
     * Clears both tables and schedules an empty rebuild before closing the session, so the tree
     * empties even without further presence updates.
     */
    public void disconnect() {
      debug("Messenger.disconnect();");
		
      // Clean up our roster
      rosterTable.clear();
      contactTable.clear();
      buildContacts();
		    
      if(getJabberSession() != null) {
        getJabberSession().disconnect();
      }

      setConnected(false);
      updateToolTip();
    }
    
    /**
     * Starts the connection on a separate thread and returns immediately.
     */
    public void connect() {
      debug("Messenger.connect();");

      ThreadJabberConnect jabberConnect = new ThreadJabberConnect();
      jabberConnect.start();
    }
    
    public Display getDisplay() {
      return display;
    }
    
    public Combo getPresenceCombo() { 
      return presenceCombo;
    }

    /**
     * Maps combo labels to Jabber presence values: Idle becomes away, Away becomes xa, Busy
     * becomes dnd, and anything else, such as Online, passes through lowercased. The value is sent
     * as both of the first two arguments of setToAvailable; with no session yet, the
     * NullPointerException is logged and the tool tip is not updated.
     */
    public void setPresence(String newPresence) {
      try{
        // Idle => Away
        if(newPresence.toLowerCase().equals("idle"))
           newPresence = "away";
           
        // Away => xa
        else if(newPresence.toLowerCase().equals("away"))
           newPresence = "xa";
           
        // Busy => dnd
        else if(newPresence.toLowerCase().equals("busy"))
           newPresence = "dnd";

        debug("setPresence: " + newPresence);
        jabberSession.getPresenceService().setToAvailable(newPresence.toLowerCase(),
                                                            newPresence.toLowerCase(),
                                                            false);
        updateToolTip();
      }catch(Exception e){
    	  logStackTrace(e);
      }
    }


	public Properties getConfiguration() {
        return configuration;
	}
			
	public boolean getConnected() {
		return connected;
	}
	
	public void setConnected(boolean isConnected) {
		connected = isConnected;
	}
	
	public Shell getContactsWindow() {
		return contactsWindow;
	}
	
	public WindowLogin getLoginWindow() {
		return loginWindow;
	}
	
	public void setJabberUsername(String username) {
		jabberUsername = username;
	}
	
	public void setImapServer(String inIMAPServer) {
		imapServer=inIMAPServer;
	}
	
	
	public String getImapServer() {
		return imapServer;
	}

	public void setJabberPassword(String password) {
		jabberPassword = password;
	}
	
	public String getJabberUsername() {
		return jabberUsername;
	}
	
	public String getJabberPassword() {
		return jabberPassword;
	}
    
	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean isAuth) {
		authenticated=isAuth;
	}

  /**
   * Empties both tables without scheduling a rebuild, unlike disconnect; the tree keeps its old
   * entries until the next buildContacts.
   */
  public void clearContacts() {
    contactTable.clear();
    rosterTable.clear();
  }
  
  /**
   * Returns the same session for repeated calls with one id, creating and storing it on the first
   * request.
   */
  public ChatSession getChatSession(String messengerId) {
    if(chatSessions.containsKey(messengerId)) {
      return (ChatSession) chatSessions.get(messengerId);
    } else {
      ChatSession chatSession = new ChatSession();
      chatSessions.put(messengerId,chatSession);
      
      return chatSession;
    }
  }
  
  /**
   * Starts a new mail-check thread only when none exists or the current one reports isFinished; a
   * call while the current thread is unfinished does nothing.
   */
  public void startCheckMail() {
  	if (checkMail != null && !checkMail.isFinished())
  	;
	else {	
  	  checkMail = new ThreadCheckMail();
  	  checkMail.start();
	}
  }
  
  /**
   * Calls finished() on the current mail thread, if any; startCheckMail starts a fresh one once
   * isFinished reports true.
   */
  public void stopCheckMail() {
  	if (checkMail != null)
	  	checkMail.finished();
  }
  
  /**
   * Splits the cleaned username at @, so user@domain gives hush_domain=domain and
   * hush_username=user, and appends them with customerID and the exit page to the configured login
   * URL as query parameters.
   */
  public String getHushmailLoginUrl() {
  	String[] splitUsername = HushUsername.toEmail(jabberUsername).split("@");
  	String hushmailLoginUrl = getParameter("hushmail_login_url") +
		  				  "?hush_customerid=" + this.getParameter("customerID") +
		  				  "&hush_domain=" + splitUsername[1] +
		  				  "&hush_username=" + splitUsername[0] +
		  				  "&hush_exitpage=" + this.getParameter("hushmail_exitpage");
		  				  
  	return hushmailLoginUrl;
  }

  public ThreadCheckMail getCheckMail() {
  	return checkMail;
  }

  public String getStatus() {
  	return presenceCombo.getText();
  }
  
  /**
   * Pushes the current status and unread mail count to every platform hook on the UI thread.
   * platformHooks is null until buildContactsWindow runs, which the early return covers. The combo
   * label, not the Jabber value from setPresence, picks the status constant, and any label other
   * than Online, Away, Busy or Idle counts as offline.
   */
  public void updateToolTip() {
    if (platformHooks == null || platformHooks.size() == 0)
      return; // nothing to update unless there are hooks defined.
      
    getDisplay().asyncExec(new Runnable () {
    public void run() {
      try {
	    final String status = getPresenceCombo().getText();
	    final String jabberEmail = HushUsername.toEmail(jabberUsername);
	    
	    // Without a mail thread there is no unread count to report, so nothing is sent.
	    if (checkMail == null || status == null || jabberEmail == null)
	      return;
	    
		int iStatus;
		if ("Online".equals(status))
			iStatus = PlatformHook.STATUS_ONLINE;
		else if ("Away".equals(status))
			iStatus = PlatformHook.STATUS_AWAY;
		else if ("Busy".equals(status))
			iStatus = PlatformHook.STATUS_BUSY;    	
		else if ("Idle".equals(status))
			iStatus = PlatformHook.STATUS_IDLE;    	    	    	
		else
			iStatus = PlatformHook.STATUS_OFFLINE;
		    
	    Iterator iter = platformHooks.iterator();

  	    while (iter.hasNext())
		      ((PlatformHook) iter.next()).update(jabberEmail, iStatus, checkMail.getUnread());
      }catch(Throwable t) {
      	logStackTrace(t);
      }
    }
    });
  }
  
  public void setAlias(String alias) {
    this.alias = alias;
  }
  
  public String getAlias() {
    return alias;
  }

  public DefaultMessageParser getJabberParser() {
    return parser;
  }
  
  public void highlightSendButton(boolean enabled) {
    if (enabled)
        SENDBUTTONTEXT = BLACK;
    else
        SENDBUTTONTEXT = LIGHTGREY1;
  }
  
  
  /**
   * Changes only the in-memory table; savePreferences writes it to disk.
   */
  public void setPreference(String key, String value)
  {
  	debug("Setting preference: " + key + " = " + value);
  	preferences.setProperty(key, value);
  }
  
  public String getPreference(String key)
  {
  	return preferences.getProperty(key);
  }
  
  /**
   * Rewrites preferences.properties in full with a header line; an I/O failure is logged, not
   * thrown.
   */
  public void savePreferences()
  {
  	if (preferences == null)
  		return;
  	
  	try	{
  		FileOutputStream preferencesStream = new FileOutputStream("preferences.properties");
  		preferences.store(preferencesStream, "## PREFERENCES");
  		preferencesStream.close();
  	} catch(IOException ioe) {
  		logStackTrace(ioe);
  	}
  }
  
  
  /**
   * Stores the shell's current bounds as decimal strings, the form buildContactsWindow parses
   * back.
   */
  public void saveContactsWindowBounds()
  {
  	Shell contactsWindow = getInstance().getContactsWindow();
  	
	if (contactsWindow == null)
	   return;

	 setPreference("contactsWindow.width", "" + contactsWindow.getBounds().width);
	 setPreference("contactsWindow.height", "" + contactsWindow.getBounds().height);
	 setPreference("contactsWindow.x", "" + contactsWindow.getBounds().x);
	 setPreference("contactsWindow.y", "" + contactsWindow.getBounds().y);
  }
  
  /**
   * Records each group's expansion for buildContacts to restore. For the item passed in, isOpening
   * is stored instead of its getExpanded value; exitApplication passes null, which matches no
   * item, so every group's current state is saved.
   */
  public void saveContactsTree(TreeItem itemBeingOpened, boolean isOpening)
  {
      if(offlineContacts != null && !offlineContacts.isDisposed()) {
          if (itemBeingOpened == offlineContacts)
  	         setPreference("contacts_offline_expanded", (new Boolean(isOpening)).toString());
          else if (offlineContacts.getExpanded())
  	         setPreference("contacts_offline_expanded", "true");
          else
  	         setPreference("contacts_offline_expanded", "false");
      }

      if(onlineContacts != null && !onlineContacts.isDisposed()) {          
          if (itemBeingOpened == onlineContacts)
  	         setPreference("contacts_online_expanded", (new Boolean(isOpening)).toString());
          else if (onlineContacts.getExpanded())
  	         setPreference("contacts_online_expanded", "true");
          else
  	         setPreference("contacts_online_expanded", "false");     
	  }
		        
      if(newMailContacts != null && !newMailContacts.isDisposed()) {          
          if (itemBeingOpened == newMailContacts)
  	         setPreference("contacts_newmail_expanded", (new Boolean(isOpening)).toString());
          else if (newMailContacts.getExpanded())
  	         setPreference("contacts_newmail_expanded", "true");
          else
  	         setPreference("contacts_newmail_expanded", "false");     
	  }
  }
  

  
  /**
   * With doSave, bounds and tree state are copied into preferences before they are written, so
   * this order matters; System.exit then ends the process without returning to run.
   */
  public void exitApplication(boolean doSave)
  {
  	if (doSave)
  	{
      saveContactsWindowBounds();
      saveContactsTree(null, true);  	
  	  savePreferences();
  	}
  	
  	System.exit(0);
  }
  
  public HushAudio getAudio() {
    return audio;
  }
  
  /**
   * Blocks the caller with a nested event loop until the dialog shell is disposed, so it must be
   * called on the UI thread; exitOnClose is passed to DialogBox unchanged.
   */
  public void errorDialog(String message, boolean exitOnClose) {
  	DialogBox dialogBox = new DialogBox("Error", message, WHITE, exitOnClose, false);
  	
	while (!dialogBox.getShell().isDisposed()) {
		if (!display.readAndDispatch()) display.sleep();
	}
  }
  
  public void debug(String message) {
  	if(debug) {
  		System.err.println(message);
  	}
  }
}
