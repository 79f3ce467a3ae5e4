package com.jalroto.MatchScorerSR;

import com.jalroto.Shared.MacOsHooks;
import com.jalroto.Shared.WidgetUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/** Utility class to handle font size setting throughout GUI windows,
  * based on the operating system and the screen resolution.
  *
  * */
public class CommonFontSettings {
	/** Detected as "small" (low-res) screen. */
	public boolean isSmall;
	/** Detected screen resolution. */
	public Dimension displayArea;
	/** Initial window size. */
	public Dimension initialWindow;
	/** Font size for "common" fonts. */
	public float commonFontSize;
	/** Font size for list text (result entries etc.). */
	public float listTextSize;
	/** Font size for match identifier numbers. */
	public float matchNumberSize;
	/** Font size for match scores. */
	public float scoreFontSize;
	/** Font size for match points display. */
	public float pointsFontSize;
	/** Font (including size) for "recommendation" texts (as in dialogs). */
	public Font recommendationFont;
	/** Font (including size) for information texts. */
	public Font descriptionFont;
	/** Font (including size) for display of fixed-size (or even tiny) information (like logs). */
	public Font fixedTinyFont;
	/** Font used for showing player names in the first order. */
	public Font playerNameFont;
	/** Font used for showing team name(s) or team-related information. */
	public Font teamNameFont;

	/** ID used to identify "common" fonts. */
	public static final int FONT_COMMON   = 1;
	/** ID used to identify list text (player lists, result lists etc.). */
	public static final int FONT_LIST_TEXT = 2;
	/** ID used to identify match number display. */
	public static final int FONT_MATCH_NUM = 3;
	/** ID used to identify match score display. */
	public static final int FONT_SCORE = 4;
	/** ID used to identify match points display. */
	public static final int FONT_POINTS = 5;

	/** Create a new and initialise font settings.
	  * @param app reference to graphics environment setup
	  * @param beSmall whether to set for 'small' (low-res) display;
	  *        currently not evaluated, the settings depend on the detected display only */
	public CommonFontSettings(Component app, boolean beSmall) {
		// Look at the screen's resolution first ...
		Rectangle displayBounds = app.getGraphicsConfiguration().getBounds();

		// ... and remember it.
		displayArea = new Dimension(displayBounds.width, displayBounds.height);

		// Choose the values by operating system and resolution.
		if(MacOsHooks.isRunningMacOS(null)) {
			// Tiers are tested from largest to smallest and the first match wins. Width and height
			// must both reach the threshold, so 1600x1200 misses this tier (width below 1680) and
			// lands in the 1440x900 one.
			if(displayArea.width >= 1680 && displayArea.height >= 1050) {
				// We have (at least more or less) Mac OS X WSXGA+ (1680x1050) (1920x1200) (or any higher resolution)
				System.err.println("CommonFontSettings: Mac OS X WSXGA+");
				// Every branch assigns every field, so adding a field means setting it in all
				// twelve branches.
				isSmall = false;
				initialWindow = new Dimension(1470, 1000);
				// The common size is the same in all Mac tiers; only the other sizes scale with
				// resolution.
				commonFontSize = 18;
     		listTextSize = 24;
	    		matchNumberSize = 31;
		   	scoreFontSize = 18;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 18);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 20);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 16);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 28);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 18);
			}
			else
			if(displayArea.width >= 1440 && displayArea.height >= 900) {
				// We have (at least more or less) Mac OS X WSXGA (1440x900)
				System.err.println("CommonFontSettings: Mac OS X WSXGA");
				isSmall = false;
				initialWindow = new Dimension(1230, 850);
				commonFontSize = 18;
     		listTextSize = 19;
	    		matchNumberSize = 27;
			scoreFontSize = 14;
		    	pointsFontSize = 32;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 16);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 16);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 14);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 25);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 15);
			}
			else
			if(displayArea.width >= 1280 && displayArea.height >= 768) {
				// We have (at least more or less) Mac OS X 16:9 (1280x768) (1360x768)
				System.err.println("CommonFontSettings: Mac OS X HDTV");
				isSmall = false;
				initialWindow = new Dimension(1070, 720);
				commonFontSize = 18;
     		listTextSize = 17;
	    		matchNumberSize = 25;
		   	scoreFontSize = 11;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 16);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 13);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 13);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 24);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 15);
			}
			else {
				// Any smaller Mac OS X display
				System.err.println("CommonFontSettings: Mac OS X XGA+");
				// isSmall is true only in the lowest tier of each platform.
				isSmall = true;
				initialWindow = new Dimension(942, 720);
				commonFontSize = 18;
     		listTextSize = 10;
	    		matchNumberSize = 17;
		   	scoreFontSize = 11;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 12);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 12);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 13);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 21);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 12);
			} // Mac OS, smallest display
		}
		else
		if(WidgetUtils.isWindowsOS()) {
			// The second Windows tier needs 1360x768, not 1280x768 as on Mac and Linux, so a
			// 1280x768 Windows screen falls through to the 1280x720 tier.
			if(displayArea.width >= 1680 && displayArea.height >= 1050) {
				// We have Windows WSXGA+ (1680x1050) (1920x1200)
				System.err.println("CommonFontSettings: Windows WSXGA+");
				isSmall = false;
				initialWindow = new Dimension(1480, 1000);
				commonFontSize = 20;
     		listTextSize = 22;
	    		matchNumberSize = 30;
		   	scoreFontSize = 22;
		    	pointsFontSize = 32;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 20);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 22);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 18);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 28);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 18);
			}
			else
			if(displayArea.width >= 1360 && displayArea.height >= 768) {
				// We have Windows 16:9 (1360x768)
				System.err.println("CommonFontSettings: Windows HDTV");
				isSmall = false;
				initialWindow = new Dimension(1160, 720);
				commonFontSize = 20;
     		listTextSize = 20;
	    		matchNumberSize = 28;
		   	scoreFontSize = 17;
		    	pointsFontSize = 32;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 16);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 19);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 14);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 22);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 14);
			}
			else
			if(displayArea.width >= 1280 && displayArea.height >= 720) {
				// We have at least 1280x720 (0.9 Mpix - WXGA-H)
				System.err.println("CommonFontSettings: Windows WXGA-H");
				isSmall = false;
				initialWindow = new Dimension(1080, 670);
				commonFontSize = 20;
     		listTextSize = 19;
	    		matchNumberSize = 27;
		   	scoreFontSize = 14;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 14);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 17);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 11);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 20);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 13);
			}
			else {
				// Any smaller Windows display
				System.err.println("CommonFontSettings: Windows XGA");
				isSmall = true;
				initialWindow = new Dimension(824, 720);
				commonFontSize = 20;
     		listTextSize = 14;
	    		matchNumberSize = 21;
		   	scoreFontSize = 11;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 12);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 14);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 11);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 20);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 13);
			} // Windows, smallest display
		}
		else {
			// Any OS that is neither Mac OS nor Windows takes the values below.
			if(displayArea.width >= 1680 && displayArea.height >= 1050) {
				// We have Linux WSXGA+ (1680x1050) (1920x1200)
				System.err.println("CommonFontSettings: Linux WSXGA+");
				isSmall = false;
				initialWindow = new Dimension(1470, 1000);
				commonFontSize = 18;
     		listTextSize = 21;
	    		matchNumberSize = 28;
		   	scoreFontSize = 18;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 18);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 20);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 16);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 28);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 18);
			}
			else
			if(displayArea.width >= 1440 && displayArea.height >= 900) {
				// We have Linux WSXGA (1440x900)
				System.err.println("CommonFontSettings: Linux WSXGA");
				isSmall = false;
				initialWindow = new Dimension(1230, 850);
				commonFontSize = 18;
     		listTextSize = 17;
	    		matchNumberSize = 26;
		   	scoreFontSize = 14;
		    	pointsFontSize = 32;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 16);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 16);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 14);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 25);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 15);
			}
			else
			if(displayArea.width >= 1280 && displayArea.height >= 768) {
				// We have (at least more or less) Linux 16:9 (1280x768) (1360x768)
				System.err.println("CommonFontSettings: Linux HDTV");
				isSmall = false;
				initialWindow = new Dimension(1070, 720);
				commonFontSize = 18;
     		listTextSize = 17;
	    		matchNumberSize = 25;
		   	scoreFontSize = 11;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 16);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 13);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 13);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 24);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 15);
			}
			else {
				// Any smaller Linux display
				System.err.println("CommonFontSettings: Linux XGA");
				isSmall = true;
				initialWindow = new Dimension(842, 720);
				commonFontSize = 18;
     		listTextSize = 10;
	    		matchNumberSize = 17;
		   	scoreFontSize = 11;
		    	pointsFontSize = 30;
		    	recommendationFont = new Font("SansSerif", Font.PLAIN, 12);
		    	descriptionFont = new Font("Arial", Font.PLAIN, 12);
			fixedTinyFont = new Font("Monospaced", Font.PLAIN, 13);
		    	playerNameFont = new Font("Arial", Font.PLAIN, 21);
		    	teamNameFont = new Font("Arial", Font.PLAIN, 12);
			} // Linux, smallest display
		}
	}

	/** Update font size of a single GUI element. Face and style are not changed.
	  * @param updateMe which component should be updated
	  * @param fontID required font size (<i>FONT_</i>x) */
	public void setFontSize(Component updateMe, int fontID) {
		// A null component is ignored without a message.
		if(updateMe == null)
			return;

		// getFontSize returns 0 for an unknown ID and prints the error itself, so the component is
		// left unchanged here.
		float newSize = getFontSize(fontID);
		if(newSize == 0) 
			return;

		// Component.getFont falls back to the parent's font when none is set, so null means no
		// font anywhere up the hierarchy.
		Font baseFont = updateMe.getFont();
		// newSize must stay a float: deriveFont(float) changes only the size, while
		// deriveFont(int) would change the style instead.
		if(baseFont != null) {
			// Take that "base" font ...
			Font useFont = baseFont.deriveFont(newSize);
			// ... and apply it with the new size.
			updateMe.setFont(useFont);
		}
		else
			System.err.println("CommonFontSettings.setFontSize(" + updateMe.getClass().getName() + "," + fontID + "): No Font available.");
	}

	/** Update font size of a component, including content.
	 *  This method operates recursively for container type component (JDesktopPanes, JPanels, JScrollPanes, ...),
	 *  preferable for big outmost containers.
	  * @param updateMe which GUI element to be updated
	  * @param fontID add information for which typ of font requested (<i>FONT_</i>x) */
	public void updateFontSize(JComponent updateMe, int fontID) {
		// These types are walked through getComponents(); each one's own font is set there as
		// well.
		if(updateMe instanceof JPanel || updateMe instanceof Box || updateMe instanceof JToolBar ||
		   updateMe instanceof JInternalFrame || updateMe instanceof JTabbedPane || updateMe instanceof JOptionPane)
			// For all containers, operate in container-operation mode.
			updateContainerFontSize(updateMe, fontID);
		else {
			// Update this element itself.
			setFontSize(updateMe, fontID);

			// As long as we have nothing "simple", we must treat them all.
			if(updateMe instanceof JDesktopPane) {
				// Iterate over desktop's frames.
				JDesktopPane desktop = (JDesktopPane)updateMe;
				// Each internal frame is treated as a plain container, so its whole content is
				// updated too.
				JInternalFrame children[] = desktop.getAllFrames();
				if(children != null) {
					for(int i=0; i<children.length; i++) {
						updateContainerFontSize(children[i], fontID);
					}
				}
			}
			else if(updateMe instanceof JRootPane) {
				// An internal frame's only child; its content pane holds the widgets.
				updateContainerFontSize(((JRootPane)updateMe).getContentPane(), fontID);
			}
			else if(updateMe instanceof JScrollPane) {
				// Iterate over all scroll panes contents.
				updateContainerFontSize((JScrollPane)updateMe, fontID);
			}
			else if(updateMe instanceof JViewport) {
				// Iterate via viewed components.
				JViewport viewport = (JViewport)updateMe;
				// The view is null when nothing has been placed in the viewport yet.
				Component viewedComponent = viewport.getView();
				if(viewedComponent != null) {
					// JComponent must be tested before Container, since every JComponent is a
					// Container; otherwise viewports, scroll panes and split panes inside would
					// skip their own handling.
					if(viewedComponent instanceof JComponent)
						updateFontSize((JComponent)viewedComponent, fontID);
					else
					if(viewedComponent instanceof Container)
						updateContainerFontSize((Container)viewedComponent, fontID);
					else
						setFontSize(viewedComponent, fontID);
				}
			}
			else if(updateMe instanceof JSplitPane) {
				// Iterate over left and right side.
				JSplitPane splitter = (JSplitPane)updateMe;
				// Two passes: i==0 is the left component, i==1 the right one. Either side may be
				// null.
				for(int i=0; i<2; i++) {
					Component tryMe = (i==0 ? splitter.getLeftComponent() : splitter.getRightComponent());
					if(tryMe != null) {
						if(tryMe instanceof JComponent)
							updateFontSize((JComponent)tryMe, fontID);
						else
						if(tryMe instanceof Container)
							updateContainerFontSize((Container)tryMe, fontID);
						else
							setFontSize(tryMe, fontID);
					}
				}
			}
		} // single element
	}

	/** Update the font size of a container object, including all contents.
	  * @param updateMe container element to be modified
	  * @param fontID add type of requested text font size (<i>FONT_</i>x) */
	public void updateContainerFontSize(Container updateMe, int fontID) {
		// First, update components font.
		setFontSize(updateMe, fontID);

		// Iterate over all members.
		Component children[] = updateMe.getComponents();
		// Children are visited depth first; a JComponent goes back through updateFontSize so
		// nested containers get their own handling. A JScrollPane therefore reaches its JViewport
		// here, and from there its view.
		if(children != null) {
			for(int i=0; i<children.length; i++) {
				// Same order as in updateFontSize: the JComponent test has to come first.
				if(children[i] instanceof JComponent)
					updateFontSize((JComponent)children[i], fontID);
				else
				if(children[i] instanceof Container)
					updateContainerFontSize((Container)children[i], fontID);
				else
					setFontSize(children[i], fontID);
			}
		}
	}

	/** Return font size value for requested font type at current device.
	  * @param fontID which font size is requested (<i>FONT_</i>x)
	  * @return font size, or 0 for an invalid ID */
	public float getFontSize(int fontID) {
		// 0 is the "invalid ID" result that setFontSize checks for; no valid ID maps to 0 with the
		// values set in the constructor.
		float newSize = 0;
		switch(fontID) {
		 	case FONT_COMMON:
			newSize = commonFontSize;
			break;
		 	case FONT_LIST_TEXT:
			newSize = listTextSize;
			break;
		 	case FONT_MATCH_NUM:
			newSize = matchNumberSize;
			break;
		 	case FONT_SCORE:
			newSize = scoreFontSize;
			break;
		 	case FONT_POINTS:
			newSize = pointsFontSize;
			break;
		 	// An unknown ID only prints a message, and the caller gets 0.
		 	default:
			System.err.println("CommonFontSettings.getFontSize(" + fontID + "): Invalid ID.");
		}

		return newSize;
	}
} // class CommonFontSettings
