/*
 * Drives a sectioned news reader on MIDP. Six PointerCanvas menus hold one column per section, and
 * each column is backed by its own Vector of NewsEntry objects that FeedLoader threads fill from
 * the section URLs in SectionTables. The trimmed canvas title letter (N, F, S, O, W or C) picks
 * the vector array, URL table, counter table and style a method uses, which is why many methods
 * open with the same six-way branch. Articles are listed three at a time: per-column page counts
 * (feed pages requested) and loaded counts (which three-article group is listed) drive paging,
 * refetching and article lookup. Input arrives through onCommand and onPointerMoved, and a photo
 * path captures or picks an image, scales it and can encode it as JPEG.
 */
package WellaZo;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdFetcher;
import unnamed.Analytics;
import unnamed.Animator;
import unnamed.AlertType;
import unnamed.AppContext;
import unnamed.Article;
import unnamed.CameraForm;
import unnamed.CameraListener;
import unnamed.CommandListener;
import unnamed.Display;
import unnamed.Displayable;
import unnamed.FeedList;
import unnamed.FeedLoader;
import unnamed.FileBrowser;
import unnamed.ImageTag;
import unnamed.JpegEncoder;
import unnamed.KeyHandler;
import unnamed.ListEntry;
import unnamed.MenuItem;
import unnamed.MenuCommand;
import unnamed.NewsEntry;
import unnamed.NewsFeedParser;
import unnamed.PhotoMenuItem;
import unnamed.PhotoUploadForm;
import unnamed.PointerCanvas;
import unnamed.RefreshTask;
import unnamed.ResourceLoader;
import unnamed.SectionTables;
import unnamed.TextItem;
import unnamed.TimedAlert;

/**
 * Registers itself as command listener on the menus and forms it builds and as key handler on the
 * canvases; the camera form instead gets a CameraListener.
 */
public class RSSBaseMidlet extends MIDlet implements CommandListener, KeyHandler {
	private Display displayController;
	/**
	 * Canvas for the N category. Its column 9 is a gallery column that lists entries from articles
	 * rather than from a feed vector (see onPointerMoved and handleServiceAction).
	 */
	private PointerCanvas mainMenu;
	private PointerCanvas financeMenu;
	private PointerCanvas sportMenu;
	private PointerCanvas otherMenu;
	private PointerCanvas womenMenu;
	private PointerCanvas motoringMenu;
	/**
	 * Canvas the last article was opened from; backToMenuCommand on the article form returns to
	 * it.
	 */
	private PointerCanvas currentMenu;
	/**
	 * Each array has one Vector per canvas column, indexed by the column pointer: 9 news, 5
	 * finance, 9 sport, 6 other, 5 women and 9 motoring. Entries stay in feed order, so group g
	 * (1-based) covers indices 3(g-1) to 3(g-1)+2. Most methods index these arrays directly with
	 * the pointer, so a column beyond these sizes would throw.
	 */
	private Vector[] newsVectors;
	private Vector[] financeVectors;
	private Vector[] sportVectors;
	private Vector[] otherVectors;
	private Vector[] womenVectors;
	private Vector[] motoringVectors;
	/**
	 * Entries for the gallery column. Null until setArticles is called, and while it stays null,
	 * moving to column 9 schedules a RefreshTask. openSelectedArticle casts its elements to
	 * Article.
	 */
	private Vector articles;
	
	private TextItem exitMessage;
	private TextItem loadingItem;
	private Image appLogo;
	private Image iconNews;
	private Image iconFinance;
	private Image iconSport;
	private Image iconWomen;
	private Image iconMotoring;
	private Image iconChannel;
	private Image iconServices;
	private Image iconCamera;
	private Image iconAstro;
	private Image iconCameraService;
	private Image iconEmail;
	private Image iconGames;
	private Image iconLotto;
	private Image iconMovie;
	private Image iconResGuide;
	private Image iconTvGuide;
	private Image iconWeather;
	private Image iconFacebook;
	private Image iconTwitter;
	private Image iconNewsService;
	public MenuCommand readCommand;
	public MenuCommand backCommand;

	public MenuCommand goCommand;
	public MenuCommand backToMenuCommand;
	public MenuCommand exitCommand;
	public MenuCommand takePhotoCommand;
	public MenuCommand cancelCommand;
	public MenuCommand selectCommand;
	public MenuCommand backFromCameraCommand;
	public MenuCommand captureCommand;
	public MenuCommand captureAltCommand;
	public MenuCommand cancelAltCommand;
	public MenuCommand viewCommand;
	public MenuCommand moreNewsCommand;
	public MenuCommand previousCommand;
	public MenuCommand numbersCommand;
	/**
	 * Exit Now and Exit Later are offered only in the alert shown when Exit is chosen during an
	 * upload.
	 */
	public MenuCommand exitNowCommand;
	public MenuCommand exitLaterCommand;
	
	private PhotoMenuItem mainForm;
	private PhotoMenuItem splashForm;
	private PhotoMenuItem mobi24Form;
	private PhotoMenuItem servicesForm;
	private FeedList mainList;
	private FeedList servicesList;
	/**
	 * Holds at most one pending RefreshTask. onPointerMoved cancels it before scheduling another,
	 * so quick scrolling only fetches for the column where the pointer rests for two seconds.
	 */
	private Timer timer;
	private ResourceLoader resourceLoader;
	/**
	 * Each Ref field is set to the same thread as its partner whenever a loader starts. The stop
	 * methods interrupt through the Ref field, which is null until the first start.
	 */
	private Thread newsThread;
	private Thread newsThreadRef;
	private Thread adThread;
	private Thread adThreadRef;
	/**
	 * Padded title of currentMenu, captured when an article is opened and reused as the article
	 * form's title.
	 */
	private String currentCategory = null;
	private MenuCommand sendToFriendCommand;
	private MenuCommand twitCommand;

	private AdFetcher newsAdLoader;
	private ImageTag mobileAdLoader;
	private PhotoMenuItem photoForm;

	private byte []imageBytes;
	/**
	 * When true, Exit shows a confirmation alert instead of destroying the midlet; the constructor
	 * sets it to false.
	 */
	public boolean uploadInProgress;

	public static Image sharedImage;
	Displayable currentDisplayable;
	String articleUrl;
	String selectedLabel;
	PhotoMenuItem articleForm = null;
	String debugInfo = new String();
	
	/**
	 * Builds everything up front in a fixed order: commands, ad loaders, column vectors, icons,
	 * then the news canvas. The splash stays visible while the first news column is fetched,
	 * because startFeedThread joins the N thread; only then is the main form built and shown. The
	 * other five canvases are built afterwards, and their first columns are fetched on background
	 * threads without waiting.
	 */
	public RSSBaseMidlet() {
		
		this.resourceLoader = new ResourceLoader("",AppContext.resources);
		
		// The constructing thread runs at maximum priority, the same priority startFeedThread
		// gives its feed threads.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		this.displayController = Display.getDisplay(this);
		
		
		this.exitCommand = new MenuCommand("Exit", Command.EXIT, 0);
		this.backFromCameraCommand = new MenuCommand("Back", Command.BACK, 0);
		this.captureCommand = new MenuCommand("Capture", Command.SCREEN, 0);
		this.takePhotoCommand = new MenuCommand("Take Photo", Command.EXIT, 1);
		this.readCommand = new MenuCommand("Read", Command.EXIT, 1);
		this.viewCommand = new MenuCommand("View", Command.EXIT, 1);
		this.backCommand = new MenuCommand("Back", Command.BACK, 0);
		this.moreNewsCommand = new MenuCommand("More News", Command.EXIT, 2);
		this.numbersCommand = new MenuCommand("numbers", Command.BACK, 2);
		this.previousCommand = new MenuCommand("Previous", Command.BACK, 1);
		this.backToMenuCommand = new MenuCommand("Back", Command.BACK, 0);
		this.cancelCommand = new MenuCommand("Cancel", Command.EXIT, 0);
		this.selectCommand = new MenuCommand("Select", Command.EXIT, 1);
		this.goCommand = new MenuCommand("GO", Command.SCREEN, 1);
		this.cancelAltCommand = new MenuCommand("Cancel", Command.EXIT, 0);
		this.captureAltCommand = new MenuCommand("Capture", Command.EXIT, 1);
		this.sendToFriendCommand = new MenuCommand("Send To Friend", Command.OK, 1);
		this.twitCommand = new MenuCommand("Twit", Command.OK, 2);
		this.exitNowCommand = new MenuCommand("Exit Now", Command.EXIT, 0);
		this.exitLaterCommand = new MenuCommand("Exit Later", Command.EXIT, 1);
		
		
		

		// Neither loader runs here. startNewsFeed and refreshNewsFeed run newsAdLoader, and
		// startAdLoader runs mobileAdLoader, each on a new minimum-priority thread.
		this.newsAdLoader = new AdFetcher("http://ad.mo.doubleclick.net/DARTProxy/mobile.handler?k=YOUR_AD_UNIT_ID&r=x", new NewsFeedParser());
		this.newsAdLoader.setMidlet(this);

		this.mobileAdLoader = new ImageTag("http://ads.mp.mydas.mobi/getAd.php5?apid=YOUR_APP_ID",new NewsFeedParser());

		this.mobileAdLoader.setMidlet(this);

		//News Category Vectors which hold articles of entire category
		this.newsVectors = new Vector[9];
		// Every column starts as an empty Vector, which is the state onPointerMoved tests to
		// decide whether a fetch is needed.
		for (int j = 0; j < 9; j++) {
			this.newsVectors[j] = new Vector();
		}
		this.financeVectors = new Vector[5];
		for (int j = 0; j < 5; j++) {
			this.financeVectors[j] = new Vector();
		}
		this.sportVectors = new Vector[9];
		for (int j = 0; j < 9; j++) {
			this.sportVectors[j] = new Vector();
		}
		this.otherVectors = new Vector[6];
		for (int j = 0; j < 6; j++) {
			this.otherVectors[j] = new Vector();
		}
		this.womenVectors = new Vector[5];
		for (int j = 0; j < 5; j++) {
			this.womenVectors[j] = new Vector();
		}
		this.motoringVectors = new Vector[9];
		for (int j = 0; j < 9; j++) {
			this.motoringVectors[j] = new Vector();
		}

		//Article List to hold Sectional Articles
		this.articles = null;

		// All icons load inside one try block, so the first missing resource stops the rest. Those
		// fields stay null, and the lists then append entries with null images.
		try {
			this.iconNews = Image.createImage("/icon_news.png");
			this.iconFinance = Image.createImage("/icon_fin.png");
			this.iconSport = Image.createImage("/icon_sport.png");
			this.iconWomen = Image.createImage("/icon_women.png");
			this.iconMotoring = Image.createImage("/icon_wheels.png");
			this.iconChannel = Image.createImage("/icon_channel.png");
			this.iconServices = Image.createImage("/services.png");
			this.appLogo = Image.createImage("/app_logo.png");
			this.iconAstro = Image.createImage("/ServiceAstro.gif");
			this.iconCameraService = Image.createImage("/ServiceCamera.gif");
			this.iconEmail = Image.createImage("/ServiceEmail.gif");
			this.iconGames = Image.createImage("/ServiceGames.png");
			this.iconLotto = Image.createImage("/ServiceLotto.gif");
			this.iconMovie = Image.createImage("/ServiceMovie.gif");
			this.iconResGuide = Image.createImage("/ServiceResGuide.gif");
			this.iconTvGuide = Image.createImage("/ServiceTvGuide.gif");
			this.iconWeather = Image.createImage("/ServiceWeather.gif");
			this.iconFacebook = Image.createImage("/ServiceFacebook.gif");
			this.iconTwitter = Image.createImage("/ServiceTwitter.gif");
			this.iconNewsService = Image.createImage("/ServiceNews.gif");
			this.iconCamera = Image.createImage("/icon_camera.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The letter after the padding is the category key. Methods compare
		// getPrimaryText().trim() with N, F, S, O, W or C, so changing the title changes which
		// vectors and counters this canvas uses.
		this.mainMenu = new PointerCanvas("                                N", SectionTables.newsSections, null, AppContext.newsStyle);
		this.mainMenu.setKeyHandler(this);
		this.mainMenu.setMidlet(this);
		this.mainMenu.addCommand(this.backCommand);
		this.mainMenu.addCommand(this.readCommand);
		this.mainMenu.addCommand(this.previousCommand);
		this.mainMenu.addCommand(this.moreNewsCommand);
		this.mainMenu.setCommandListener(this);
		// Column 0 gets a running Loading... animator and every other column an empty TextItem
		// until feeds arrive.
		populateLoadingPlaceholders(this.mainMenu);
		
		this.splashForm = new PhotoMenuItem("", AppContext.splashStyle);
		this.splashForm.appendImage(this.appLogo, AppContext.imageStyle);
		this.loadingItem = new TextItem("", "Loading...",AppContext.placeholderStyle);
		this.splashForm.append(this.loadingItem);
		this.splashForm.setMidlet(this);
		Animator anim = new Animator(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING, AppContext.loadingStyle);
		long delay = -1L;
		anim.start(delay, null);
		this.splashForm.append(anim);
		// The splash is made current before the blocking news fetch below, so it is what shows
		// during that wait.
		this.displayController.setCurrent(this.splashForm);
		
		// Fetches page 1 of the first news section into newsVectors[0]. Because the title is N,
		// startFeedThread waits for this thread to finish before returning.
		startFeedThread(this.mainMenu, SectionTables.newsUrls[0], this.newsVectors[0]);

		this.mainForm = new PhotoMenuItem("                               2",AppContext.mainFormStyle);
		this.mainForm.setMidlet(this);
		this.mainList = new FeedList("", Choice.EXCLUSIVE,AppContext.listStyle);
		populateMainMenu();
		this.mainForm.append(this.mainList);
		this.mainForm.addCommand(this.exitCommand);
		this.mainForm.addCommand(this.takePhotoCommand);
		this.mainForm.setCommandListener(this);
		// Replaces the splash once the first news fetch has returned.
		this.displayController.setCurrent(this.mainForm);

		this.uploadInProgress = false;

		this.financeMenu = new PointerCanvas("                                F", SectionTables.financeSections, null, AppContext.financeStyle);
		this.financeMenu.setKeyHandler(this);
		this.financeMenu.setMidlet(this);
		populateLoadingPlaceholders(this.financeMenu);
		this.financeMenu.addCommand(this.backCommand);
		this.financeMenu.addCommand(this.readCommand);
		this.financeMenu.addCommand(this.previousCommand);
		this.financeMenu.addCommand(this.moreNewsCommand);
		this.financeMenu.setCommandListener(this);
		this.sportMenu = new PointerCanvas("                                S", SectionTables.sportSections, null, AppContext.sportStyle);
		this.sportMenu.setKeyHandler(this);
		this.sportMenu.setMidlet(this);
		populateLoadingPlaceholders(this.sportMenu);
		this.sportMenu.addCommand(this.backCommand);
		this.sportMenu.addCommand(this.readCommand);
		this.sportMenu.addCommand(this.previousCommand);
		this.sportMenu.addCommand(this.moreNewsCommand);
		this.sportMenu.setCommandListener(this);
		this.otherMenu = new PointerCanvas("                                O", SectionTables.otherSections, null, AppContext.otherStyle);
		this.otherMenu.setKeyHandler(this);
		this.otherMenu.setMidlet(this);
		populateLoadingPlaceholders(this.otherMenu);
		this.otherMenu.addCommand(this.backCommand);
		this.otherMenu.addCommand(this.readCommand);
		this.otherMenu.addCommand(this.previousCommand);
		this.otherMenu.addCommand(this.moreNewsCommand);
		this.otherMenu.setCommandListener(this);
		this.womenMenu = new PointerCanvas("                                W", SectionTables.womenSections, null, AppContext.womenStyle);
		this.womenMenu.setKeyHandler(this);
		this.womenMenu.setMidlet(this);
		populateLoadingPlaceholders(this.womenMenu);
		this.womenMenu.addCommand(this.backCommand);
		this.womenMenu.addCommand(this.readCommand);
		this.womenMenu.addCommand(this.previousCommand);
		this.womenMenu.addCommand(this.moreNewsCommand);
		this.womenMenu.setCommandListener(this);
		this.motoringMenu = new PointerCanvas("                                     C", SectionTables.motoringSections, null, AppContext.motoringStyle);
		this.motoringMenu.setKeyHandler(this);
		this.motoringMenu.setMidlet(this);
		populateLoadingPlaceholders(this.motoringMenu);
		this.motoringMenu.addCommand(this.backCommand);
		this.motoringMenu.addCommand(this.readCommand);
		this.motoringMenu.addCommand(this.previousCommand);
		this.motoringMenu.addCommand(this.moreNewsCommand);
		this.motoringMenu.setCommandListener(this);
		this.mobi24Form = new PhotoMenuItem("                                AcmeMobile", AppContext.mobiFormStyle);
		this.exitMessage = new TextItem("", "Do you want to exit this application and open acme-mobile.example in your browser?",AppContext.promptStyle);
		this.mobi24Form.append(this.exitMessage);
		this.mobi24Form.addCommand(this.goCommand);
		this.mobi24Form.addCommand(this.backCommand);
		this.mobi24Form.setCommandListener(this);
		// populateServices appends the Services heading before the list is appended below, so the
		// list becomes item 1 of this form, which handleMenuSelection case 7 relies on.
		this.servicesForm = new PhotoMenuItem("                              ss", AppContext.formStyle);
		this.servicesForm.setMidlet(this);
		this.servicesList = new FeedList("", Choice.EXCLUSIVE,AppContext.listStyle);
		populateServices();
		this.servicesForm.append(this.servicesList);
		this.servicesForm.addCommand(this.backCommand);
		this.servicesForm.setCommandListener(this);
		
		// These fetches start on maximum-priority threads, and the constructor returns without
		// waiting for them, so these canvases may still show their placeholders when first opened.
		startFeedThread(this.financeMenu,
				SectionTables.financeUrls[0],
				this.financeVectors[0]);
		startFeedThread(this.sportMenu,
				SectionTables.sportUrls[0],
				this.sportVectors[0]);
		startFeedThread(this.otherMenu,
				SectionTables.otherUrls[0],
				this.otherVectors[0]);
		startFeedThread(this.womenMenu,
				SectionTables.womenUrls[0],
				this.womenVectors[0]);
		startFeedThread(this.motoringMenu,
				SectionTables.motoringUrls[0],
				this.motoringVectors[0]);
	}

	/**
	 * Only opens an analytics session; the screens were already built and shown by the
	 * constructor.
	 */
	public void startApp()
	{
		Analytics.startSession(this, "YOUR_API_KEY");
	}

	public void pauseApp()
	{
		Analytics.pauseSession();
	}

	/**
	 * Ends the analytics session and calls notifyDestroyed whatever the flag. So Exit, Exit Now,
	 * service links and openMobi24 all end the session too.
	 */
	public void destroyApp(boolean unconditional)
	{
		Analytics.endSession();
		notifyDestroyed();
	}

	/**
	 * Dispatches by the identity of the command object, not its label. So backCommand,
	 * backToMenuCommand and backFromCameraCommand, all labelled Back, lead to different screens.
	 * The casts in the read, select, more-news and numbers branches assume the current displayable
	 * is the matching canvas or list type.
	 */
	public void onCommand(MenuCommand cmd, Displayable displayable) {
		if (cmd == this.exitCommand) {
			// During an upload, Exit opens an alert with no timeout that stays until Exit Now or
			// Exit Later is chosen; Exit Later returns to the main form.
			if (this.uploadInProgress) {
				TimedAlert alert = new TimedAlert("", AppContext.alertStyle);
				alert.setText("News Upload is in Progress! Exiting the application will cancel the upload. Do you want to exit now?");
				alert.setTimeout(Alert.FOREVER);
				alert.addCommand(this.exitNowCommand);
				alert.addCommand(this.exitLaterCommand);
				alert.setCommandListener(this);
				this.displayController.setCurrent(alert);
			} else {
				destroyApp(false);
			}
		} else if (cmd == this.exitNowCommand) {
			destroyApp(false);
		} else if (cmd == this.exitLaterCommand) {
			this.displayController.setCurrent(this.mainForm);
		} else if (cmd == this.readCommand) {
			// The focused item of the current canvas column is taken to be the FeedList of article
			// titles; a null focus does nothing.
			FeedList feedList = (FeedList)((PointerCanvas)this.displayController.getCurrent())
					.getFocusedItem();
			if (feedList != null) {
				openArticle(feedList);
			}
		} else if (cmd == this.viewCommand) {
			openSelectedArticle();
		} else if (cmd == this.backCommand) {
			this.displayController.setCurrent(this.mainForm);
		} else if (cmd == this.backToMenuCommand) {
			this.displayController.setCurrent(this.currentMenu);
		} else if (cmd == this.goCommand) {
			openMobi24();
		}

		else if (cmd == this.sendToFriendCommand) {
			stopNewsFeed();
		} else if (cmd == this.twitCommand) {
			stopNewsFeed();
		}
		else if (cmd == this.takePhotoCommand) {
			// Remembers the screen shown before the photo form replaces it.
			this.currentDisplayable = this.displayController.getCurrent();
			showPhotoSubmission();
		} else if (cmd == this.cancelCommand) {
			this.displayController.setCurrent(this.mainForm);
		} else if (cmd == this.selectCommand) {
			// The selected index maps onto the photo form's list: 0 Take Photo, 1 Select from
			// gallery, 2 View User Gallery.
			this.currentDisplayable = this.displayController.getCurrent();
			System.out.println("Display : "
					+ this.currentDisplayable.toString());
			FeedList feedList = (FeedList)((ListEntry)
					this.displayController.getCurrent()).getFocusedItem();
			if (feedList != null) {
				handleServiceAction(feedList.getSelectedIndex());
			}
		}  else if (cmd == this.captureAltCommand) {
			captureAndShowPhoto(displayable);
		} else if (cmd == this.cancelAltCommand) {
			this.displayController.setCurrent(this.mainForm);
		} else if (cmd == this.previousCommand) {
			loadPreviousPage();
		} else if (cmd == this.moreNewsCommand) {
			PointerCanvas pointerCanvas = (PointerCanvas)this.displayController.getCurrent();
			int pointer = pointerCanvas.getPointer();
			// Loads more only while the listed group number does not exceed the pages fetched.
			// With loaded 2 and page 1 nothing happens. With loaded 1 and page 1, loadMoreArticles
			// either lists the next group or fetches page 2.
			int loaded = getLoadedCount(pointerCanvas,pointer);

			int pageCount  = getPageCount(pointerCanvas, pointer);

			if (loaded<=pageCount)  {
				loadMoreArticles();
			}
		} else if (cmd == this.numbersCommand) {
			
			PointerCanvas pointerCanvas = (PointerCanvas)this.displayController.getCurrent();
			int column = pointerCanvas.getPointer();
			
			TimedAlert alert = new TimedAlert("page "
					+ getPageCount(pointerCanvas, column) + " dis"
					+ getLoadedCount(pointerCanvas, column) + " vec"
					+ this.newsVectors[0].size() + this.debugInfo);
			this.displayController.setCurrent(alert);
		}

	}

	/**
	 * Interrupts any previous news loader, then starts the same newsAdLoader Runnable on a new
	 * minimum-priority thread with creative mode off; refreshNewsFeed does the same with it on.
	 */
	public void startNewsFeed(){
		stopNewsFeed();
		this.newsAdLoader.setCreative(false);
		this.newsThread = new Thread(this.newsAdLoader);
		this.newsThreadRef = this.newsThread;
		this.newsThread.setPriority(Thread.MIN_PRIORITY);
		this.newsThread.start();
	} 
	/**
	 * Same pattern as startNewsFeed for mobileAdLoader: stop, switch creative mode off, start a
	 * new minimum-priority thread.
	 */
	public void startAdLoader() {
		stopAdLoader();
		this.mobileAdLoader.setCreative(false);
		this.adThread = new Thread(this.mobileAdLoader);
		this.adThreadRef = this.adThread;
		this.adThread.setPriority(Thread.MIN_PRIORITY);
		this.adThread.start();
	} 

	/**
	 * Interrupting only asks the loader thread to stop. The catch also covers a call made before
	 * any ad thread exists, when adThreadRef is still null.
	 */
	public void stopAdLoader() {
		try {
			this.adThreadRef.interrupt();
		} catch (Exception exception) {
		}
	}

	/**
	 * Restarts the news loader in refresh mode, but only when the focused item of the current
	 * canvas is a FeedList or a MenuItem. The first ClassCastException sends it to the
	 * second attempt.
	 */
	public void refreshNewsFeed() {
		stopNewsFeed();
		FeedList mainList = null;
		MenuItem selectedFeed = null;
		try {

			mainList = (FeedList)((PointerCanvas)this.displayController.getCurrent())
					.getFocusedItem();

		}
		catch (Exception exception) {
			mainList = null;
			try {
				selectedFeed = (MenuItem)
						((PointerCanvas)this.displayController.getCurrent()).getFocusedItem();
			} catch (Exception ignoredException) {
				selectedFeed = null;
			}
		}
		// If neither cast yields a non-null item, the loader stays stopped from the first line.
		if ((mainList != null) || (selectedFeed != null)) {

			this.newsAdLoader.setCreative(true);
			this.newsThread = new Thread(this.newsAdLoader);
			this.newsThreadRef = this.newsThread;
			this.newsThread.setPriority(Thread.MIN_PRIORITY);
			this.newsThread.start();
		}
	}

	public PhotoMenuItem getMainForm() {
		return this.mainForm;
	}

	/**
	 * As with stopAdLoader, the catch covers the null reference before the first news loader has
	 * been started.
	 */
	public void stopNewsFeed() {
		try {
			this.newsThreadRef.interrupt();
		} catch (Exception exception) {
		}
	}

	/**
	 * Asks the platform to open the site, logs the event, then ends the midlet. If the request
	 * throws ConnectionNotFoundException, no event is logged and the app keeps running.
	 */
	public void openMobi24() {
		try {
			platformRequest("http://acme-mobile.example");
			Hashtable properties = new Hashtable();
			properties.put("Mobi24", "Clicked");
			Analytics.logEvent("Mobi24", properties);
			destroyApp(false);
		} catch (ConnectionNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
	}

	/**
	 * Builds a new form on each call. Its list order defines the indices handleServiceAction
	 * switches on, so reordering the appends changes which action each entry triggers.
	 */
	public void showPhotoSubmission() {
		this.photoForm = new PhotoMenuItem(
				"                              po",
				AppContext.formStyle);
		this.photoForm.setMidlet(this);
		TextItem title = new TextItem("","Send your news photo to us",AppContext.headingStyle);
		TextItem bodyContent = new TextItem("","Get involved in breaking the news.  Snap and send your photo to us and get it published on Acme Daily!",AppContext.bodyStyle);
		TextItem emptyNote = new TextItem("","",AppContext.headingStyle);
		this.photoForm.append(title);
		this.photoForm.append(emptyNote);
		this.photoForm.append(bodyContent);
		this.photoForm.append(emptyNote);
		FeedList imgList = new FeedList("", Choice.EXCLUSIVE,AppContext.listStyle);
		imgList.append("Take Photo", null, AppContext.menuItemStyle);
		imgList.append("Select from gallery", null, AppContext.menuItemStyle);
		imgList.append("View User Gallery", null, AppContext.menuItemStyle);
		this.photoForm.append(imgList);
		this.photoForm.addCommand(this.cancelCommand);
		this.photoForm.addCommand(this.selectCommand);
		this.photoForm.setCommandListener(this);
		this.displayController.setCurrent(this.photoForm);
	}

	/**
	 * Shows the selected article of the current canvas column, or for the Load More row pages
	 * forward instead. The entry index is derived from the column's loaded count, so that counter
	 * must match the group currently listed.
	 */
	public void openArticle(FeedList feedList) {
		int addArticlesFlag = 0;
		PointerCanvas pointerCanvas =(PointerCanvas)this.displayController.getCurrent();

		int columnPointer = pointerCanvas.getPointer();

		// A Load More tap is ignored while the column holds three items, or holds two whose second
		// is labelled Loading.... (the fetch indicator loadMoreArticles sets). Otherwise
		// loadMoreArticles runs. Either way the method returns here.
		if (feedList.getString(feedList.getSelectedIndex()).equalsIgnoreCase("Load More"))
		{
			if (pointerCanvas.getItemCount(columnPointer) == 3) {
				addArticlesFlag = 1;
			} else if (pointerCanvas.getItemCount(columnPointer) == 2) {
				try {
					if (pointerCanvas.getItem(columnPointer, 1).getLabel()
							.equalsIgnoreCase("Loading....")) {
						addArticlesFlag = 1;
					}
				} catch (Exception ignored) {
				}
			}
			if (addArticlesFlag == 0) {
				loadMoreArticles();
			}
			return;
		}
		this.currentMenu = (PointerCanvas)this.displayController.getCurrent();
		this.currentCategory = this.currentMenu.getPrimaryText();

		Vector[] vectorCategory = null;
		int loadedCount = -1;
		// The trimmed title picks the vector array, the loaded-count table and the form style. The
		// counter is read here, before anything is rebuilt, so it reflects the group listed when
		// Read was pressed.
		if (this.currentCategory.trim().equalsIgnoreCase("N")) {
			vectorCategory = this.newsVectors;
			loadedCount = SectionTables.newsLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.newsStyle);

		} else if (this.currentCategory.trim().equalsIgnoreCase("F")) {
			vectorCategory = this.financeVectors;
			loadedCount = SectionTables.financeLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.financeStyle);
		} else if (this.currentCategory.trim().equalsIgnoreCase("S")) {
			vectorCategory = this.sportVectors;
			loadedCount = SectionTables.sportLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.sportStyle);
		} else if (this.currentCategory.trim().equalsIgnoreCase("O")) {
			vectorCategory = this.otherVectors;
			loadedCount = SectionTables.otherLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.otherStyle);

		} else if (this.currentCategory.trim().equalsIgnoreCase("W")) {
			vectorCategory = this.womenVectors;
			loadedCount = SectionTables.womenLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.womenStyle);

		} else if (this.currentCategory.trim().equalsIgnoreCase("C")) {
			vectorCategory = this.motoringVectors;
			loadedCount = SectionTables.motoringLoadedCounts[this.currentMenu.getPointer()];
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.motoringStyle);

		}
		this.articleForm.setMidlet(this);
		this.articleForm.addCommand(this.backToMenuCommand);
		this.articleForm.setCommandListener(this);
		Image articleImage = feedList.getImage(feedList.getSelectedIndex());

		// Entries come three per group: with loaded count 2 and the second row selected (index 1),
		// the entry is at (2 - 1) * 3 + 1 = 4.
		Vector catVector = vectorCategory[this.currentMenu.getPointer()];
		int articleCounter = feedList.getSelectedIndex();
		int pageCount = loadedCount - 1;
		int articlesSoFar = pageCount * 3 + articleCounter;
		NewsEntry newsEntry = (NewsEntry)catVector.elementAt(articlesSoFar);
		this.articleUrl = newsEntry.getUrl();
		this.selectedLabel = feedList.getString(feedList.getSelectedIndex());
		String body = null;

		// The stripped text is turned into bytes with the platform default encoding and decoded
		// again as UTF-8. If that throws, body stays null and the description item receives null
		// text.
		try {
			body = new String(stripHtml(newsEntry.getDescription()).getBytes(),
					"utf-8");

		}
		catch (Exception ignored)
		{

		}
		TextItem articleTitle = new TextItem("",this.selectedLabel,AppContext.articleTitleStyle);
		this.articleForm.append(articleTitle);
		String dateNTime = newsEntry.getDate();
		// Drops the last six characters of the date and appends its last two plus a colon, so
		// "abcdefghij" becomes "abcdij:". A date shorter than six characters makes substring
		// throw.
		TextItem dTime = new TextItem("",
				dateNTime.substring(0, dateNTime.length() - 6) +
				dateNTime.substring
				(dateNTime.length() - 2,
						dateNTime.length()) + ":",
						AppContext.articleDateStyle);
		this.articleForm.append(dTime);
		this.articleForm.appendImage(articleImage, AppContext.imageStyle);
		TextItem articleDescription = new TextItem("", body,AppContext.articleBodyStyle);
		this.articleForm.append(articleDescription);
		this.displayController.setCurrent(this.articleForm);
		// Both loader threads restart each time an article is shown, each first stopping its
		// previous thread.
		startNewsFeed();
		startAdLoader();
	}
	/**
	 * Indices 0 to 7 follow populateMainMenu's order: News, Submit Photo, Sport, Entertainment,
	 * Women, Finance, Motoring, Services. Each category case shows its canvas, rebuilds the column
	 * under its pointer from the vector, and restarts the news loader in refresh mode.
	 */
	public void handleMenuSelection(int menuIndex) {
		switch (menuIndex) {
		case 0:
			this.displayController.setCurrent(this.mainMenu);
			refreshListItems(this.mainMenu, this.mainMenu.getPointer());
			// The news loader is not restarted while the news canvas sits on its gallery column 9.
			if(this.mainMenu.getPointer()!=9)
				refreshNewsFeed();
			break;
		case 1:
			this.currentDisplayable = this.displayController.getCurrent();
			showPhotoSubmission();
			break;
		case 2:
			this.displayController.setCurrent(this.sportMenu);
			refreshListItems(this.sportMenu, this.sportMenu.getPointer());
			refreshNewsFeed();
			break;
		case 3:
			this.displayController.setCurrent(this.otherMenu);
			refreshListItems(this.otherMenu, this.otherMenu.getPointer());
			refreshNewsFeed();
			break;
		case 4:
			this.displayController.setCurrent(this.womenMenu);
			refreshListItems(this.womenMenu, this.womenMenu.getPointer());
			refreshNewsFeed();
			break;
		case 5:
			this.displayController.setCurrent(this.financeMenu);
			refreshListItems(this.financeMenu, this.financeMenu.getPointer());
			refreshNewsFeed();
			break;
		case 6:
			this.displayController.setCurrent(this.motoringMenu);
			refreshListItems(this.motoringMenu,
					this.motoringMenu.getPointer());
			refreshNewsFeed();
			break;
		case 7:
			// Item 1 is the services list because item 0 is the heading; its selection is reset to
			// the first service on every visit.
			FeedList services = (FeedList)this.servicesForm.getItem(1);
			services.setSelectedIndex(0);
			this.displayController.setCurrent(this.servicesForm);
			break;
		case 8:
			this.displayController.setCurrent(this.mobi24Form);
			break;
		case 9:
			destroyApp(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Returns how many feed pages have been requested for a column of the given canvas, or of the
	 * displayed canvas when the argument is null. Like decrementPageCount, getLoadedCount and
	 * incrementLoadedCount, it is synchronized on this midlet.
	 */
	public synchronized int getPageCount(PointerCanvas  pointerCanvas,
			int pointer)
	{
		if(pointerCanvas == null)
			pointerCanvas = ((PointerCanvas)
					this.displayController.getCurrent());
		String vectorFlag = pointerCanvas.getPrimaryText();
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			return SectionTables.newsPageCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("F")) {
			return SectionTables.financePageCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("S")) {
			return SectionTables.sportPageCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("O")) {
			return SectionTables.otherPageCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("W")) {
			return SectionTables.womenPageCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("C")) {
			return SectionTables.motoringPageCounts[pointer];
		}
		// A title matching none of the six letters yields 100.
		return 100;
	}
	/**
	 * Sets the column's loaded count to 1, marking the first three-article group as listed;
	 * refreshListItems calls it just before rebuilding that group. The category is read from the
	 * displayed canvas.
	 */
	public void setLoadedFlag(PointerCanvas pointerCanvas,
			int pointer)
	{
		pointerCanvas = ((PointerCanvas)
				this.displayController.getCurrent());
		String vectorFlag = pointerCanvas.getPrimaryText();
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			SectionTables.newsLoadedCounts[pointer] = 1;
		} else if (vectorFlag.trim().equalsIgnoreCase("F")) {
			SectionTables.financeLoadedCounts[pointer] = 1;
		}
		else if (vectorFlag.trim().equalsIgnoreCase("S")) {
			SectionTables.sportLoadedCounts[pointer] = 1;
		}
		else if (vectorFlag.trim().equalsIgnoreCase("O")) {
			SectionTables.otherLoadedCounts[pointer] = 1;
		}
		else if (vectorFlag.trim().equalsIgnoreCase("W")) {
			SectionTables.womenLoadedCounts[pointer] = 1;
		}
		else if (vectorFlag.trim().equalsIgnoreCase("C")) {
			SectionTables.motoringLoadedCounts[pointer] = 1;
		}
	}
	/**
	 * Raises the page count of the displayed canvas at its current pointer by one.
	 * loadMoreArticles calls it just before appending the page number to the feed URL, so a count
	 * of 1 becomes page 2.
	 */
	public void incrementPageCount() {
		PointerCanvas pointerCanvas = (PointerCanvas)
				this.displayController.getCurrent();
		String vectorFlag = pointerCanvas.getPrimaryText();
		int pageCount;
		System.out.println("GNP3");
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			pageCount = SectionTables.newsPageCounts[pointerCanvas.getPointer()];
			SectionTables.newsPageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
			System.out.println("GNP4" + SectionTables.newsPageCounts[pointerCanvas.getPointer()]);
		} else if (vectorFlag.trim().equalsIgnoreCase("F")) {
			pageCount = SectionTables.financePageCounts[pointerCanvas.getPointer()];
			SectionTables.financePageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("S")) {
			pageCount = SectionTables.sportPageCounts[pointerCanvas.getPointer()];
			SectionTables.sportPageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("O")) {
			pageCount = SectionTables.otherPageCounts[pointerCanvas.getPointer()];
			SectionTables.otherPageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("W")) {
			pageCount = SectionTables.womenPageCounts[pointerCanvas.getPointer()];
			SectionTables.womenPageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("C")) {
			pageCount = SectionTables.motoringPageCounts[pointerCanvas.getPointer()];
			SectionTables.motoringPageCounts[pointerCanvas.getPointer()] = (pageCount + 1);
		}
	}
	/**
	 * Lowers a column's page count by one, using the same category lookup as getPageCount.
	 */
	public synchronized void decrementPageCount(PointerCanvas pointerCanvas,
			int pointer) {
		if(pointerCanvas == null)
			pointerCanvas = ((PointerCanvas)
					this.displayController.getCurrent());
		String vectorFlag = pointerCanvas.getPrimaryText();
		int pageCount;
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			pageCount = SectionTables.newsPageCounts[pointer];
			SectionTables.newsPageCounts[pointer] = (pageCount - 1);
		} else if (vectorFlag.trim().equalsIgnoreCase("F")) {
			pageCount = SectionTables.financePageCounts[pointer];
			SectionTables.financePageCounts[pointer] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("S")) {
			pageCount = SectionTables.sportPageCounts[pointer];
			SectionTables.sportPageCounts[pointer] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("O")) {
			pageCount = SectionTables.otherPageCounts[pointer];
			SectionTables.otherPageCounts[pointer] = (pageCount - 1);
		}

		else if (vectorFlag.trim().equalsIgnoreCase("W")) {
			pageCount = SectionTables.womenPageCounts[pointer];
			SectionTables.womenPageCounts[pointer] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("C")) {
			pageCount = SectionTables.motoringPageCounts[pointer];
			SectionTables.motoringPageCounts[pointer] = (pageCount - 1);
		}
	}
	/**
	 * Returns which three-article group (1-based) the column lists, or 100 for an unknown title.
	 * openArticle, loadMoreArticles and loadPreviousPage derive entry indices from it.
	 */
	public synchronized int getLoadedCount(PointerCanvas  pointerCanvas,
			int pointer)
	{
		if(pointerCanvas == null)
			pointerCanvas = ((PointerCanvas)
					this.displayController.getCurrent());
		String vectorFlag = pointerCanvas.getPrimaryText();
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			return SectionTables.newsLoadedCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("F")) {
			return SectionTables.financeLoadedCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("S")) {
			return SectionTables.sportLoadedCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("O")) {
			return SectionTables.otherLoadedCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("W")) {
			return SectionTables.womenLoadedCounts[pointer];
		}
		if (vectorFlag.trim().equalsIgnoreCase("C")) {
			return SectionTables.motoringLoadedCounts[pointer];
		}
		return 100;
	}
	/**
	 * Advances a column's loaded count by one; loadMoreArticles calls it after listing the next
	 * group.
	 */
	public synchronized void incrementLoadedCount(
			PointerCanvas  pointerCanvas,
			int pointer) {
		if(pointerCanvas == null)
			pointerCanvas = ((PointerCanvas)
					this.displayController.getCurrent());
		String vectorFlag = pointerCanvas.getPrimaryText();
		int pageCount;
		System.out.println("GNP3");
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			pageCount = SectionTables.newsLoadedCounts[pointer];
			SectionTables.newsLoadedCounts[pointer] = (pageCount + 1);
		} else if (vectorFlag.trim().equalsIgnoreCase("F")) {
			pageCount = SectionTables.financeLoadedCounts[pointer];
			SectionTables.financeLoadedCounts[pointer] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("S")) {
			pageCount = SectionTables.sportLoadedCounts[pointer];
			SectionTables.sportLoadedCounts[pointer] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("O")) {
			pageCount = SectionTables.otherLoadedCounts[pointer];
			SectionTables.otherLoadedCounts[pointer] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("W")) {
			pageCount = SectionTables.womenLoadedCounts[pointer];
			SectionTables.womenLoadedCounts[pointer] = (pageCount + 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("C")) {
			pageCount = SectionTables.motoringLoadedCounts[pointer];
			SectionTables.motoringLoadedCounts[pointer] = (pageCount + 1);
		}
	}

	/**
	 * Moves the current column of the displayed canvas back one group; loadPreviousPage calls it
	 * only when the count is above 1.
	 */
	public void decrementLoadedCount() {
		PointerCanvas pointerCanvas = (PointerCanvas)
				this.displayController.getCurrent();
		String vectorFlag = pointerCanvas.getPrimaryText();
		int pageCount;
		if (vectorFlag.trim().equalsIgnoreCase("N")) {
			pageCount = SectionTables.newsLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.newsLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		} else if (vectorFlag.trim().equalsIgnoreCase("F")) {
			pageCount = SectionTables.financeLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.financeLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("S")) {
			pageCount = SectionTables.sportLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.sportLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("O")) {
			pageCount = SectionTables.otherLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.otherLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("W")) {
			pageCount = SectionTables.womenLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.womenLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		}
		else if (vectorFlag.trim().equalsIgnoreCase("C")) {
			pageCount = SectionTables.motoringLoadedCounts[pointerCanvas.getPointer()];
			SectionTables.motoringLoadedCounts[pointerCanvas.getPointer()] = (pageCount - 1);
		}
	}
	/**
	 * Returns true for every pair of pointers.
	 */
	public boolean onKeyEvent(int oldPointer, int newPointer) {
		return true;
	}
	/**
	 * Called when the canvas pointer moves between columns. It swaps Read for View on the news
	 * gallery column and cancels any pending refresh. If the new column is not still showing its
	 * initial loader, it schedules a fetch for an empty column two seconds later or restarts the
	 * news loader. It always ends by rebuilding the current column's list from whatever entries
	 * its vector already holds.
	 */
	public void onPointerMoved(int oldPointer, int newPointer)
	{
		boolean firePageLoader = false;
		PointerCanvas pointerCanvas = (PointerCanvas)
				this.displayController.getCurrent();
		int pointer = pointerCanvas.getPointer();
		if ((pointerCanvas.getPrimaryText()).trim().equalsIgnoreCase("N"))
		{
			// Column 9 of the news canvas lists gallery entries, which open through viewCommand
			// and openSelectedArticle rather than readCommand.
			if (oldPointer == 9)
			{
				pointerCanvas.removeCommand(this.viewCommand);
				pointerCanvas.addCommand(this.readCommand);
			}
			else if (newPointer == 9) {
				pointerCanvas.removeCommand(this.readCommand);
				pointerCanvas.addCommand(this.viewCommand);
			}
		}
		// Cancelling first means only the column where the pointer last stopped gets its delayed
		// fetch.
		if (this.timer != null) {
			try {
				this.timer.cancel();
				this.timer = null;
			}
			catch (Exception ignoredException) {
				this.timer = null;
			}
		}
	
		// A fetch is considered only when the first item of the new column is not labelled
		// Loading..., or when reading that label throws.
		try {
			if (!pointerCanvas.getItem(newPointer, 0).getLabel().equalsIgnoreCase("Loading..."))
			{
				firePageLoader = true;
			}

		}
		catch(Exception ignoredException){
			firePageLoader = true;
		}
		if ((firePageLoader) && (newPointer != 9))
		{
			Vector[] vectorCategory = null;
			String feedUrl = null;
			String category = pointerCanvas.getPrimaryText().trim();

			if (category.equalsIgnoreCase("N")) {
				vectorCategory = this.newsVectors;
				feedUrl = SectionTables.newsUrls[pointer];
			} else if (category.equalsIgnoreCase("F")) {
				vectorCategory = this.financeVectors;
				feedUrl = SectionTables.financeUrls[pointer];
			} else if (category.equalsIgnoreCase("S")) {
				vectorCategory = this.sportVectors;
				feedUrl = SectionTables.sportUrls[pointer];
			} else if (category.equalsIgnoreCase("O")) {
				vectorCategory = this.otherVectors;
				feedUrl = SectionTables.otherUrls[pointer];
			} else if (category.equalsIgnoreCase("W")) {
				vectorCategory = this.womenVectors;
				feedUrl = SectionTables.womenUrls[pointer];
			} else if (category.equalsIgnoreCase("C")) {
				vectorCategory = this.motoringVectors;
				feedUrl = SectionTables.motoringUrls[pointer];
			}
			// An empty vector means the column has not received any entries yet.
			if (vectorCategory[newPointer].isEmpty())
			{
				// The current page count is appended only for news columns other than 7; other
				// categories use the section URL as stored.
				if ((!pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("F")) && (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("N"))&& (pointer!=7))
				{
					int numPages = getPageCount(pointerCanvas,pointer);
					feedUrl = feedUrl + Integer.toString(numPages);

				}
				// After two seconds, the RefreshTask runs with the column, canvas, URL and the
				// vector it should fill.
				RefreshTask task = new RefreshTask(pointer, pointerCanvas, feedUrl, vectorCategory[pointer], this);
				this.timer = new Timer();
				this.timer.schedule(task, 2000L);
			}
			else {
				// A column that already has entries but does not hold exactly three items gets the
				// news loader restarted in refresh mode.
				if (pointerCanvas.getItemCount(pointer) != 3) {
					refreshNewsFeed();
				}
			}
		}
		else if ((firePageLoader) && (newPointer == 9) && 
				(this.articles == null))
		{
			// The gallery column gets a RefreshTask built from only the canvas and this midlet,
			// and only while articles is still null. Once setArticles supplies a vector,
			// revisiting column 9 schedules nothing.
			RefreshTask task = new RefreshTask(pointerCanvas, this);
			this.timer = new Timer();
			this.timer.schedule(task, 2000L);
		}

		refreshListItems(pointerCanvas, pointer);
	}

	/**
	 * Replaces a column's placeholder with a list of its first three entries plus a Load More row.
	 * It acts only when the column holds one item, or two whose second is not labelled Loading....
	 * or has no readable label. It does nothing for finance canvases.
	 */
	public void refreshListItems(PointerCanvas pointerCanvas ,
			int pointer) {
		boolean refreshFlag = false;
		int numArticles = 3;
		Vector[] vectorCategory = null;
		getLoadedCount(pointerCanvas,pointer);

		if (pointerCanvas.getItemCount(pointer) == 2) {
			try {
				if (!pointerCanvas.getItem(pointer, 1).getLabel()
						.equalsIgnoreCase("Loading....")) {
					refreshFlag = true;
				}
			} catch (Exception ignoredException) {
				refreshFlag = true;
			}

		} else if (pointerCanvas.getItemCount(pointer) == 1) {
			refreshFlag = true;
		}
		if (refreshFlag) {
			if (!pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("F")) {
				vectorCategory = null;
				String category = pointerCanvas.getPrimaryText().trim();
				if (category.equalsIgnoreCase("N")) {
					vectorCategory = this.newsVectors;
				} else if (category.equalsIgnoreCase("F")) {
					vectorCategory = this.financeVectors;
				} else if (category.equalsIgnoreCase("S")) {
					vectorCategory = this.sportVectors;
				} else if (category.equalsIgnoreCase("O")) {
					vectorCategory = this.otherVectors;
				} else if (category.equalsIgnoreCase("W")) {
					vectorCategory = this.womenVectors;
				} else if (category.equalsIgnoreCase("C")) {
					vectorCategory = this.motoringVectors;
				}
				// Nothing is built until at least three articles have arrived. "N" column 7 is
				// never rebuilt here, nor the gallery column 9, which has no vector.
				if (pointer >= vectorCategory.length || vectorCategory[pointer].size() < numArticles ||
						((pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("N"))&& (pointer==7)))
					return;
				// setLoadedFlag puts the column back on group 1 before the rows are added, so
				// openArticle indexes this list from entry 0.
				FeedList List = new FeedList("", Choice.EXCLUSIVE, AppContext.listStyle);
				setLoadedFlag(pointerCanvas, pointer);
				try {
					for (int i = 0; i < numArticles; i++) {
						NewsEntry newsEntry = (NewsEntry)vectorCategory[pointer].elementAt(i);
						addNewsItem(pointerCanvas,List,newsEntry.getTitle(),newsEntry.getImage());
					}
					addLoadMoreItem(pointerCanvas,List, "Load More", null);
				} catch (Exception ignored) {
				}
				// Placement depends on what the column holds. With three items, the two after the
				// first are removed and the list is set in. With two, the list replaces everything
				// if the second is the fetch indicator, otherwise it is inserted at position 1.
				// Any other count resets the canvas items and sets the list.
				if (pointerCanvas.getItemCount(pointer) == 3) {
					pointerCanvas.removeItem(2);
					pointerCanvas.removeItem(1);
					pointerCanvas.setItem(pointer, List);
				} else if (pointerCanvas.getItemCount(pointer) == 2) {
					try {
						if (pointerCanvas.getItem(pointer, 1).getLabel()
								.equalsIgnoreCase("Loading....")) {
							pointerCanvas.resetItems();
							pointerCanvas.setItem(pointer, List);
						} else {
							pointerCanvas.insertItem(pointer, 1, List);
							pointerCanvas.updateLayout();
						}
					} catch (Exception ignored) {
						pointerCanvas.insertItem(pointer, 1, List);
						pointerCanvas.updateLayout();
					}
				} else {
					pointerCanvas.resetItems();
					pointerCanvas.setItem(pointer, List);
				}
			}
		}
	}
	/**
	 * Starts a FeedLoader thread that fills the vector from the section URL. Every category except
	 * F gets "1" appended to the URL. For an N canvas the call blocks until the loader finishes,
	 * which is how the constructor keeps the splash up during the first news fetch.
	 */
	public void startFeedThread(PointerCanvas pointerCanvas,String sectionUrl,Vector  vector){
		String pageUrl = sectionUrl;
		if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("F")){
		}
		else{
			pageUrl = sectionUrl +"1";
		}

		try {
			Thread feedThread = new Thread(new FeedLoader(0, pointerCanvas,pageUrl,vector));
			feedThread.setPriority(Thread.MAX_PRIORITY);
			feedThread.start();
			if ((pointerCanvas.getPrimaryText()).trim().equalsIgnoreCase("N")){
				// The join makes this call synchronous for N canvases only. An
				// InterruptedException from it is printed and ignored, the same as a failure to
				// start.
				feedThread.join();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public Display getDisplayController() {
		return this.displayController;
	}

	/**
	 * Entry order here is the index mapping handleMenuSelection switches on. One try wraps all
	 * appends, so a failed append skips every later entry.
	 */
	public void populateMainMenu() {
		try {
			this.mainList.append("News", this.iconNews, AppContext.menuItemStyle);
			this.mainList.append("Submit Photo", this.iconCamera, AppContext.menuItemStyle);
			this.mainList.append("Sport", this.iconSport, AppContext.sportItemStyle);
			this.mainList.append("Entertainment", this.iconChannel,AppContext.entertainmentItemStyle);
			this.mainList.append("Women", this.iconWomen, AppContext.womenItemStyle);
			this.mainList.append("Finance", this.iconFinance, AppContext.financeItemStyle);
			this.mainList.append("Motoring", this.iconMotoring, AppContext.motoringItemStyle);
			this.mainList.append("Services", this.iconServices, AppContext.serviceItemStyle);
		} catch (Exception ignored) {
		}
	}
	/**
	 * Appends the heading to servicesForm before the list is attached, so the list becomes item 1.
	 * The list order matches the indices openServiceUrl switches on.
	 */
	public void populateServices() {
		TextItem title = new TextItem("","Services",AppContext.servicesTitleStyle);
		this.servicesForm.append(title);
		try {
			this.servicesList.append("Weather", this.iconWeather, AppContext.serviceItemStyle);
			this.servicesList.append("Astro", this.iconAstro, AppContext.serviceItemStyle);
			this.servicesList.append("Lotto", this.iconLotto, AppContext.serviceItemStyle);
			this.servicesList.append("TV Guide", this.iconTvGuide,AppContext.serviceItemStyle);
			this.servicesList.append("Movie Info", this.iconMovie, AppContext.serviceItemStyle);
			this.servicesList.append("Restaurant Guide", this.iconResGuide, AppContext.serviceItemStyle);
			this.servicesList.append("Games", this.iconGames, AppContext.serviceItemStyle);
			this.servicesList.append("Send photos to Acme Daily", this.iconCameraService, AppContext.serviceItemStyle);
			this.servicesList.append("Go to m.acme-daily.example", this.iconNewsService, AppContext.serviceItemStyle);
			this.servicesList.append("Acme Daily on Facebook", this.iconFacebook, AppContext.serviceItemStyle);
			this.servicesList.append("Acme Daily on Twitter", this.iconTwitter, AppContext.serviceItemStyle);
		} catch (Exception ignored) {
		}
	}
	/**
	 * Maps a services index to a web address, or to showPhotoSubmission (7) or openMobi24 (8).
	 * When an address is chosen, the platform is asked to open it and the midlet ends. An index
	 * with neither does nothing.
	 */
	public void openServiceUrl(int serviceIndex) {
		String serviceUrl = null;
		switch (serviceIndex) {
		case 0:
			serviceUrl = "http://m.acme-daily.example/Weather/default.aspx?cat=Weather";
			break;
		case 1:
			serviceUrl = "http://m.acme-daily.example/astro/default.aspx?cat=Astro";
			break;
		case 2:
			serviceUrl = "http://m.acme-daily.example/content/default.aspx?cat=Lotto";
			break;
		case 3:
			serviceUrl = "http://m.acme-daily.example/dstv/selectchannel.aspx?cat=TVGuide";
			break;
		case 4:
			serviceUrl = "http://m.acme-daily.example/movies/default.aspx?cat=MovieInfo";
			break;
		case 5:
			serviceUrl = "http://m.acme-daily.example/CityInfo/CitySelection.aspx";
			break;
		case 7:
			showPhotoSubmission();
			break;
		case 8:
			openMobi24();
			break;
		case 9://Facebook
			serviceUrl = "http://www.facebook.com/pages/AcmeDaily/1000000000";
			break;
		case 10://Twitter
			serviceUrl = "http://mobile.twitter.com/acmedaily";
			break;
		default:
			break;
		}
		try {
			if (serviceUrl != null) {
				platformRequest(serviceUrl);
				destroyApp(false);
			}
		} catch (Exception ignored) {
		}
	}


	/**
	 * Shows a fresh CameraForm with Cancel and Capture; its commands go to a CameraListener built
	 * around this midlet rather than straight to onCommand.
	 */
	public void openCameraCapture() {
		CameraForm cameraForm = new CameraForm("",AppContext.cameraStyle);
		cameraForm.addCommand(this.cancelAltCommand);
		cameraForm.addCommand(this.captureAltCommand);
		cameraForm.setCommandListener(new CameraListener(this));
		this.displayController.setCurrent(cameraForm);
	}


	/**
	 * Takes a snapshot from the CameraForm, keeps the bytes in imageBytes and decodes them. It
	 * shows the photo, scaled to the form's width, in an alert without timeout, followed by a new
	 * PhotoUploadForm. Any Exception or Error along the way shows a Media-Error alert for two
	 * seconds instead.
	 */
	public Image captureAndShowPhoto(Displayable displayable){
		TimedAlert alert = null;
		try {
			setImageBytes(((CameraForm)
					displayable).getSnapshot());
			Image image = Image.createImage(
					this.imageBytes, 0, 
					this.imageBytes.length);


			alert = new TimedAlert("",
					null,scaleImage(image, displayable.getWidth()),
					AlertType.INFO, 
					AppContext.alertStyle);

			alert.setTimeout(Alert.FOREVER);
			PhotoUploadForm nextForm = new PhotoUploadForm("",AppContext.formStyle);
			nextForm.setMidlet(this);
			nextForm.initialize();
			TimedAlert.show(this.displayController, alert, nextForm);
			// Success returns appLogo rather than the captured image; every failure falls through
			// to null.
			return this.appLogo;
		} catch (Exception e) {
			alert = new TimedAlert("", 
					"Media-Error", 
					null, 
					AlertType.ERROR, 
					AppContext.alertStyle);
			alert.setTimeout(2000);
			this.displayController.setCurrent(alert);
		}catch (Error e) {
			alert = new TimedAlert("", 
					"Media-Error", 
					null, 
					AlertType.ERROR, 
					AppContext.alertStyle);
			alert.setTimeout(2000);
			this.displayController.setCurrent(alert);
		}
		return null;
	}


	/**
	 * Keeps a reference to the caller's array, which getImageBytes hands back later.
	 */
	public void setImageBytes(byte[] imgData) {
		this.imageBytes = null;
		this.imageBytes = imgData;
	}
	public byte[] getImageBytes() {
		return this.imageBytes;
	}
	public void handleServiceAction(int serviceIndex) {
		switch (serviceIndex) {
		case 0: 
			TimedAlert alert;
			// Camera capture is offered only when the supports.video.capture system property
			// equals true, ignoring case; otherwise a two-second alert is shown.
			if ("true".equalsIgnoreCase(System.getProperty("supports.video.capture"))) {
				openCameraCapture();
			} else {
				alert = new TimedAlert("", AppContext.alertStyle);
				alert.setText("No Camera Found! ");
				alert.setTimeout(2000);
				this.displayController.setCurrent(alert);
			}
			break;
		case 1: 
			try {
				// The FileBrowser is constructed only for its effect. Any Error or Exception
				// during construction becomes an Access restricted warning shown for two seconds.
				new FileBrowser(this);
			}
			catch (Error e) {
				alert = new TimedAlert("", 
						"Access restricted! ", 
						null, 
						AlertType.WARNING, 
						AppContext.alertStyle);
				alert.setTimeout(2000);
				this.displayController.setCurrent(alert);
				alert = null;
			} catch (Exception ex) {
				alert = new TimedAlert("", 
						"Access restricted! ", 
						null, 
						AlertType.WARNING, 
						AppContext.alertStyle);
				alert.setTimeout(2000);
				this.displayController.setCurrent(alert);
				alert = null;
			}
			break;
		case 2:
			this.displayController.setCurrent(this.mainMenu);
			// Shows the news canvas on column 9, the gallery column.
			this.mainMenu.setPointer(9);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a gallery entry: the selected row index of the focused list indexes straight into
	 * articles. If articles is null or the index is out of range, the exception is swallowed and
	 * nothing is shown.
	 */
	public void openSelectedArticle() {
		this.currentMenu = (PointerCanvas)this.displayController.getCurrent();
		this.currentCategory = this.currentMenu.getPrimaryText();
		FeedList selectedFeedList = null; 
		Article selectedArticle = null;
		try {
			selectedFeedList = (FeedList) this.currentMenu.getFocusedItem();
			selectedArticle = (Article)
					this.articles.elementAt(selectedFeedList.getSelectedIndex());
		} catch (Exception ignored) {
		}
		if ((selectedFeedList != null) && 
				(selectedArticle != null)) {
			this.articleForm = new PhotoMenuItem(this.currentCategory, AppContext.newsStyle);
			this.articleForm.setMidlet(this);
			this.articleForm.addCommand(this.backToMenuCommand);
			this.articleForm.setCommandListener(this);
			String description = selectedArticle.getDescription();
			String title = selectedArticle.getTitle();
			// Description and title are each skipped when null, empty or the literal text null.
			// The image is appended either way, with the description above it and the title below.
			if ((description != null) && (!description.equalsIgnoreCase("")) && (!description.equalsIgnoreCase("null")))
			{
				TextItem articleDescription = new TextItem("", description,AppContext.articleCaptionStyle);
				this.articleForm.append(articleDescription);
			}
			this.articleForm.appendImage(selectedArticle.getImage(), AppContext.imageStyle);
			if ((title != null) && (!title.equalsIgnoreCase("")) && (!title.equalsIgnoreCase("null")))
			{
				TextItem titleItem = new TextItem("", title,AppContext.articleBodyStyle);
				this.articleForm.append(titleItem);
			}
			this.displayController.setCurrent(this.articleForm);
		}
	}

	public void setArticles(Vector articles) {
		this.articles = articles;
	}

	/**
	 * Scales to width maxSize, keeping the aspect ratio, by nearest-neighbour sampling, then
	 * returns an immutable copy. For a 640x480 image and maxSize 240, the height is 240 * 480 /
	 * 640 = 180. A source width of zero divides by zero.
	 */
	public Image scaleImage(Image image, int maxSize) {

		int width = image.getWidth();
		int height = image.getHeight();

		int scaledWidth = maxSize;
		int scaledHeight = -1;

		if (scaledHeight == -1) {
			scaledHeight = (scaledWidth * height) / width;
		}

		Image smallImage = Image.createImage(scaledWidth, scaledHeight);
		Graphics g = smallImage.getGraphics();

		// nearest-neighbour scaling: copy one source pixel into each target pixel
		for (int y = 0; y < scaledHeight; y++) {
			for (int x = 0; x < scaledWidth; x++) {
				g.setClip(x, y, 1, 1);
				// Each target pixel is drawn by clipping to that one pixel and offsetting the
				// whole source so that source pixel (dX, dY) lands on it. At x = 10 with widths
				// 640 and 240, dX = 6400 / 240 = 26, so the image is drawn at x = -16.
				int dX = x * width / scaledWidth;
				int dY = y * height / scaledHeight;
				g.drawImage(image, x - dX, y - dY,
						Graphics.LEFT | Graphics.TOP);
			}
		}


		Image immutableImage = Image.createImage(smallImage);

		return immutableImage;
	}

	/**
	 * Fills every column of a canvas with a placeholder: a running animator with text Loading...
	 * in column 0, an empty TextItem elsewhere.
	 */
	public void populateLoadingPlaceholders(PointerCanvas canvas) {
		int columnCount = canvas.getColumnCount();

		for (int i=0; i< columnCount; i++) {

			if(i!=0) {
				canvas.setItem(i, 
						new TextItem("", "",
								AppContext.placeholderStyle));
			} else {
				Animator loadingAnimator = new Animator
						(null, 
								false, 
								Gauge.INDEFINITE, 
								Gauge.CONTINUOUS_RUNNING, 
								AppContext.loadingStyle);
				loadingAnimator.setText("Loading...");
				long delay = -1L;
				loadingAnimator.start(delay, null);
				
				canvas.setItem(i, loadingAnimator);
			}

		}
	}
	public byte[] encodeJpeg(Image image){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The encoder writes into out while it is being constructed, so the byte array is read right
		// after. The quality argument is 100.
		new JpegEncoder(image, 100, out);


		return out.toByteArray();
	}

	/**
	 * Turns feed HTML into plain text. &quot;, &nbsp; and &#39; become a quote, a space and an
	 * apostrophe; <b> and </b> vanish; tags starting <p or <br become a newline; any other tag is
	 * dropped. Null gives an empty string. For "Hi&nbsp;<b>all</b><p>" the loop yields "Hi all"
	 * plus a newline, which the final trim removes.
	 */
	public String stripHtml(String str)
	{
		char chr;
		char nxtChr;
		int i;
		int size = 0;
		if (str == null) {
			return new String("");
		}
		size = str.length();
		StringBuffer buffer = new StringBuffer("");
		try {
		for (i = 0; i < size; i++) {
			// The entity and tag checks read ahead up to five characters without a bounds check. A
			// string ending in '&' or in an unclosed tag makes charAt throw, which ends the loop
			// and drops that fragment.
			if ((str.charAt(i) == '&') && 
					(str.charAt(i + 1) == 'q') &&
					(str.charAt(i + 2) == 'u') && 
					(str.charAt(i + 3) == 'o') &&
					(str.charAt(i + 4) == 't') && 
					(str.charAt(i + 5) == ';')) {
				i += 5;
				buffer.append('"');
			} 
			else if ((str.charAt(i) == '&') && 
					(str.charAt(i + 1) == 'n') &&
					(str.charAt(i + 2) == 'b') && 
					(str.charAt(i + 3) == 's') &&
					(str.charAt(i + 4) == 'p') && 
					(str.charAt(i + 5) == ';')) {
				i += 5;buffer.append(' ');
			}
			
			else if ((str.charAt(i) == '&') && 
					(str.charAt(i + 1) == '#') && 
					(str.charAt(i + 2) == '3') && 
					(str.charAt(i + 3) == '9') && 
					(str.charAt(i + 4) == ';')) {
				i += 4;buffer.append('\'');
			} 
			else if ((str.charAt(i) == '<') && 
					(str.charAt(i + 1) == 'b') && (str.charAt(i + 2) == '>')) {
				i += 2;
			} 
			else if ((str.charAt(i) == '<') && 
					(str.charAt(i + 1) == '/') && 
					(str.charAt(i + 2) == 'b') && 
					(str.charAt(i + 3) == '>')) {
				i += 3;
			} 
			else if ((str.charAt(i) == '<') && (str.charAt(i + 1) == 'p')) {
				// Skips to the closing '>' of a <p...> tag and writes a newline in its place. An
				// unclosed tag runs past the end of the string and ends the loop.
				while (str.charAt(i) != '>') {
					i++;
				}
				buffer.append('\n');
			} else if ((str.charAt(i) == '<') && 
					(str.charAt(i + 1) == 'b') && (str.charAt(i + 2) == 'r')) {
				while (str.charAt(i) != '>') {
					i++;
				}
				buffer.append('\n');
			} else if ((chr = str.charAt(i)) == '<') {
				while ((nxtChr = str.charAt(i)) != '>') {
					i++;
				}
			} else {
				// chr was assigned in the last else-if test, which every character reaching this
				// branch has passed through, so this appends the current character.
				buffer.append(chr);
			}
		}
		} catch (IndexOutOfBoundsException ignored) {
		}
		// Trailing newlines are removed one at a time. An empty buffer makes charAt(-1) throw,
		// which is caught.
		try {int len = buffer.length();
		while (buffer.charAt(len - 1) == '\n') {
			buffer = buffer.deleteCharAt(len - 1);
			len = buffer.length();
		}} catch (Exception ignored) {
		}
		return buffer.toString();
	}
	/**
	 * Lists the next group of three entries in the current column if the vector already holds it.
	 * Otherwise, once every fetched page has been listed, it shows a Loading.... animator and
	 * fetches the next feed page. Each group listed advances the loaded count by one.
	 */
	private void loadMoreArticles() {
		
		PointerCanvas pointerCanvas = (PointerCanvas)
				this.displayController.getCurrent();
		int pointer = pointerCanvas.getPointer();
		Vector[] vectorCategory = null;
		String feedUrl = null;
		String category = pointerCanvas.getPrimaryText().trim();
		if (category.equalsIgnoreCase("N")) {
			vectorCategory = this.newsVectors;
			feedUrl = SectionTables.newsUrls[pointer];
		} else if (category.equalsIgnoreCase("F")) {
			vectorCategory = this.financeVectors;
			feedUrl = SectionTables.financeUrls[pointer];
		} else if (category.equalsIgnoreCase("S")) {
			vectorCategory = this.sportVectors;
			feedUrl = SectionTables.sportUrls[pointer];
		} else if (category.equalsIgnoreCase("O")) {
			vectorCategory = this.otherVectors;
			feedUrl = SectionTables.otherUrls[pointer];
		} else if (category.equalsIgnoreCase("W")) {
			vectorCategory = this.womenVectors;
			feedUrl = SectionTables.womenUrls[pointer];
		} else if (category.equalsIgnoreCase("C")) {
			vectorCategory = this.motoringVectors;
			feedUrl = SectionTables.motoringUrls[pointer];
		}
		int loadedCount = getLoadedCount(pointerCanvas,pointer);
		loadedCount++;
		// With loaded count 1, the next group starts at (1 + 1) * 3 - 3 = 3, so entries 3 to 5 are
		// listed. If entry 3 does not exist yet, newsEntry stays null and the fetch branch is
		// considered.
		int articleIndex = loadedCount * 3 - 3;
		NewsEntry newsEntry = null;
		try {
			newsEntry = (NewsEntry)
					vectorCategory[pointer]
							.elementAt(articleIndex);
		} catch (Exception ignored) {
			newsEntry = null;
		}
		if (newsEntry != null) {
			FeedList List = new FeedList("", Choice.EXCLUSIVE, AppContext.listStyle);
			try {
				for (int i = 0; i < 3; i++) {
					NewsEntry tmpNewsEntry = (NewsEntry)
							vectorCategory[pointer]
									.elementAt(articleIndex +
											i);
					addNewsItem(pointerCanvas,List,
							tmpNewsEntry.getTitle(), 
							tmpNewsEntry.getImage());
				}
			}
			catch (Exception ignored) {
			}
			addLoadMoreItem(pointerCanvas,List,"Load More", null);
			// With two items the new list is inserted at position 1; with one, the canvas is reset
			// and the list set. Any other item count leaves the layout as it is, though the loaded
			// count still advances.
			if (pointerCanvas.getItemCount(pointer) == 2) {
				pointerCanvas.insertItem(pointer, 1, List);
			} else if (pointerCanvas.getItemCount(pointer) == 1) {
				pointerCanvas.resetItems();
				pointerCanvas.setItem(pointer, List);
			}
			incrementLoadedCount(pointerCanvas, pointer);
		} else if(getPageCount(pointerCanvas,pointer)==
				getLoadedCount(pointerCanvas,pointer)){

			// This branch runs only when the page count equals getLoadedCount read afresh, so the
			// stored count is compared, not the incremented local copy.
			Animator loadingAnimator = new Animator
					(null, 
							false, 
							Gauge.INDEFINITE, 
							Gauge.CONTINUOUS_RUNNING, 
							AppContext.loadingMoreStyle);
			loadingAnimator.setText("Loading....");
			long delay = -1L;
			loadingAnimator.start(delay, null);
			if (pointerCanvas.getItemCount(pointer) == 2) {
				pointerCanvas.setItem(pointer,loadingAnimator);
			} else if (pointerCanvas.getItemCount(pointer) == 1) {
				pointerCanvas.setItem(pointer,loadingAnimator);
			}
			pointerCanvas.scrollBy(-40);

			// The page count is raised before the URL is built, so with one page fetched the
			// loader gets the section URL followed by 2.
			incrementPageCount();
			feedUrl = feedUrl.concat(Integer.toString(getPageCount(pointerCanvas,pointer)));

			try {
				// Unlike startFeedThread, this loader is given this midlet and the column pointer,
				// and the thread is not joined.
				Thread feedThread = new Thread(new FeedLoader(this,pointer, pointerCanvas,feedUrl,vectorCategory[pointer]));
				
				feedThread.setPriority(Thread.MAX_PRIORITY);
				feedThread.start();
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}
	/**
	 * Steps the current column back one group. On the first group it leaves the canvas and shows
	 * the main form instead.
	 */
	private void loadPreviousPage() {
		PointerCanvas pointerCanvas = (PointerCanvas)
				this.displayController.getCurrent();
		int pointer = pointerCanvas.getPointer();
		int loadedCount = getLoadedCount(pointerCanvas,pointer);
		Vector vectorCategory = null;
		if (loadedCount == 1) {
			this.displayController.setCurrent(this.mainForm);
		} else {
			decrementLoadedCount();
			String category = pointerCanvas.getPrimaryText().trim();
			if (category.equalsIgnoreCase("N")) {
				vectorCategory = this.newsVectors[pointerCanvas.getPointer()];
			} else if (category.equalsIgnoreCase("F")) {
				vectorCategory = this.financeVectors[pointerCanvas.getPointer()];
			} else if (category.equalsIgnoreCase("S")) {
				vectorCategory = this.sportVectors[pointerCanvas.getPointer()];
			} else if (category.equalsIgnoreCase("O")) {
				vectorCategory = this.otherVectors[pointerCanvas.getPointer()];
			} else if (category.equalsIgnoreCase("W")) {
				vectorCategory = this.womenVectors[pointerCanvas.getPointer()];
			} else if (category.equalsIgnoreCase("C")) {
				vectorCategory = this.motoringVectors[pointer];
			}
			FeedList List = new FeedList("", Choice.EXCLUSIVE, AppContext.listStyle);
			loadedCount--;
			// The local count is lowered as well, so from group 3 the stored count becomes 2 and
			// the list shows entries 2 * 3 - 3 = 3 to 5.
			int articleIndex = loadedCount * 3 - 3;
			try {
				for (int i = 0; i < 3; i++) {
					NewsEntry newsEntry = (NewsEntry)
							vectorCategory
							.elementAt(articleIndex + i);
					addNewsItem(pointerCanvas,List,newsEntry.getTitle(),
							newsEntry.getImage());
				}
			} catch (Exception ignored) {
			}
			try {
				// The column's existing items are cleared before the rebuilt list, which has no
				// Load More row, is set.
				pointerCanvas.clearItems(pointer);
			} catch (Exception ignored) {
			}
			pointerCanvas.setItem(pointer, List);
		}
	}
	
	/**
	 * Appends an article row in the style of the canvas's category. An unrecognised title appends
	 * nothing, which leaves the list a row short.
	 */
	public void addNewsItem(PointerCanvas pointerCanvas,FeedList List, String title, Image image){
		if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("N")) {
			List.append(title, image, AppContext.newsEntryStyle);
		} else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("F")) {
			List.append(title, image, AppContext.financeEntryStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("S")) {
			List.append(title, image, AppContext.sportEntryStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("O")) {
			List.append(title, image, AppContext.otherEntryStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("W")) {
			List.append(title, image, AppContext.womenEntryStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("C")) {
			List.append(title, image, AppContext.motoringEntryStyle);
		}
	}

	/**
	 * Same category lookup as addNewsItem, but with the Load More styles. openArticle recognises
	 * this row by its text Load More, compared ignoring case.
	 */
	public void addLoadMoreItem(PointerCanvas pointerCanvas,FeedList List, String title, Image image){
		if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("N")) {
			List.append(title, image, AppContext.newsLoadMoreStyle);
		} else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("F")) {
			List.append(title, image, AppContext.financeLoadMoreStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("S")) {
			List.append(title, image, AppContext.sportLoadMoreStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("O")) {
			List.append(title, image, AppContext.otherLoadMoreStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("W")) {
			List.append(title, image, AppContext.womenLoadMoreStyle);
		}
		else if (pointerCanvas.getPrimaryText().trim().equalsIgnoreCase("C")) {
			List.append(title, image,AppContext.motoringLoadMoreStyle);
		}
	}
}
