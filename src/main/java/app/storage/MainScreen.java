/*
 * Builds the whole widget list once, then drives it from two sources. The timer thread calls tick
 * to advance every widget and repaint, and keyPressed offers each key to the focused widget and
 * otherwise moves focus and scrolls. Widgets hold list coordinates, and paint and the repaint
 * rectangles turn them into screen coordinates by adding the clock's height and subtracting
 * viewTop. repaintQueue is the one piece of state shared with another thread.
 */
package app.storage;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import items.ClockItem;
import items.ColorBox;
import items.ImageItem;
import items.MarqueeText;
import items.ScrollingImage;
import items.SpriteCell;
import items.SpriteItem;
import items.TextItem;
import items.TimeZoneItem;
import items.WrappedText;
import platform.Host;
import platform.TileSheet;
import platform.Widget;

/**
 * The app's one screen: the background and clock layers, the clock across the top, and below it a
 * list of widgets that scrolls to keep the focused one in view. A timer ticks the widgets every
 * 50 ms and repaints what they and the clock ask for.
 */
public final class MainScreen extends Host
{
	public int mode;
	/**
	 * Widgets waiting for a repaint of their own rectangle. Every access locks the Vector itself,
	 * and each tick drains it.
	 */
	public Vector repaintQueue = new Vector();
	public ColorBox baseLayer;
	public ColorBox clockLayer;
	public ColorBox modeLayer;
	public ClockItem clock;
	public TimeZoneItem timeZone;
	public Timer timer = new Timer();
	// The widgets below the clock, top to bottom; their y is in list coordinates, 0 just below the
	// clock
	Vector widgets = new Vector();
	private SpriteCell cell;

	public MainScreen()
	{
		baseLayer = new ColorBox( this, 0, 0, getWidth(), getHeight(), 0xFFFFFF );
		// The strip takes the clock's height once the clock is laid out
		clockLayer = new ColorBox( this, 0, 0, getWidth(), 0, 0xC0C0C0 );
		// The clock and the picker start from the same saved offset, so they agree until a key
		// changes the picker.
		clock = new ClockItem( this, Settings.values[0] );
		clock.width = getWidth();
		clock.layout();
		clockLayer.height = clock.height;
		// The list area is what is left below the clock, which is why the clock must be laid out
		// first.
		viewHeight = getHeight() - clock.height;

		// One column of four frames, shared by the picker, the content lines and both sprites.
		TileSheet icons = new TileSheet( loadImage( "/Icons.png" ), 1, 4 );
		widgets.addElement( new ImageItem( this, loadImage( "/Logo.png" ) ) );
		timeZone = new TimeZoneItem( this, icons, 0x000000 );
		timeZone.offset = Settings.values[0];
		widgets.addElement( timeZone );
		widgets.addElement( new TextItem( this, AppData.subscriptionHeader ) );
		for ( int i = 0; i < AppData.contentItems.length; ++i ) {
			widgets.addElement( new MarqueeText( this, AppData.contentItems[i], icons, 0, 0 ) );
		}
		widgets.addElement( new WrappedText( this, AppData.metaText ) );
		try {
			ScrollingImage banner = new ScrollingImage( this, Image.createImage( AppData.adData, 0, AppData.adData.length ), 0x000000 );
			banner.speed = 1;
			banner.scrolling = true;
			widgets.addElement( banner );
		} catch ( IllegalArgumentException e ) {
			// adData holds no image: no banner
		}
		SpriteItem sprite = new SpriteItem( this, icons, 0, 0 );
		sprite.playing = true;
		widgets.addElement( sprite );
		cell = new SpriteCell( this, icons, 0, 0 );
		widgets.addElement( cell );

		// Stacks the widgets with no gaps. A 32-pixel logo at y 0 puts the picker at y 32. Height
		// is read only after layout, which runs once x, y and width are set.
		int y = 0;
		for ( int i = 0; i < widgets.size(); ++i ) {
			Widget w = (Widget) widgets.elementAt( i );
			w.x = 0;
			w.y = y;
			// Widgets that sized themselves when made keep their width
			if ( w.width == 0 ) {
				w.width = getWidth();
			}
			w.layout();
			y += w.height;
		}
		// Focus starts on the logo, with viewTop at 0.
		focus = (Widget) widgets.elementAt( 0 );
		// The first tick comes 50 ms after construction, then one every 50 ms until destroyApp
		// cancels the timer.
		timer.schedule( new TimerTask() {
			public void run()
			{
				tick();
			}
		}, 50, 50 );
	}

	/**
	 * Prints the stack trace and returns null when the resource cannot be read.
	 */
	private static Image loadImage( String name )
	{
		try {
			return Image.createImage( name );
		} catch ( IOException e ) {
			e.printStackTrace();
			return null;
		}
	}

	protected void paint( Graphics g )
	{
		baseLayer.paint( g );
		clockLayer.paint( g );
		clock.paint( g );
		// Shifting by clock.height - viewTop puts list y viewTop just under the clock. With a
		// 20-pixel clock and viewTop 10, a widget at y 10 draws at screen y 20.
		int top = clock.height - viewTop;
		// The clip keeps a widget that is partly scrolled above the view off the clock strip.
		g.clipRect( 0, clock.height, getWidth(), viewHeight );
		g.translate( 0, top );
		for ( int i = 0; i < widgets.size(); ++i ) {
			Widget w = (Widget) widgets.elementAt( i );
			// Only widgets that overlap the rows from viewTop up to viewTop + viewHeight are
			// painted.
			if ( w.y < viewTop + viewHeight && w.y + w.height > viewTop ) {
				w.paint( g );
			}
		}
		g.translate( 0, -top );
	}

	/**
	 * Keys reach the widgets as bits: game actions UP 0x10, DOWN 0x20, LEFT 0x40, RIGHT 0x80, and
	 * digit d as 1 << (10 + d). What the focused widget does not use, UP and DOWN use to move the
	 * focus through the list.
	 */
	protected void keyPressed( int keyCode )
	{
		// A key with neither a game action nor a digit reaches handleKey as 0.
		int keyIndex = 0;
		switch ( getGameAction( keyCode ) ) {
		case UP:
			keyIndex = 0x10;
			break;
		case DOWN:
			keyIndex = 0x20;
			break;
		case LEFT:
			keyIndex = 0x40;
			break;
		case RIGHT:
			keyIndex = 0x80;
			break;
		}
		// KEY_NUM0 to KEY_NUM9 are consecutive codes, so KEY_NUM6 gives 1 << 16. A digit key that
		// also maps to a game action sets both bits.
		if ( keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 ) {
			keyIndex |= 1 << ( 10 + keyCode - KEY_NUM0 );
		}
		// Only when the focused widget declines do UP and DOWN move focus. The view then scrolls
		// by the least amount that brings the whole focused widget into view.
		if ( !focus.handleKey( keyIndex ) ) {
			int i = widgets.indexOf( focus );
			if ( ( keyIndex & 0x10 ) != 0 && i > 0 ) {
				focus = (Widget) widgets.elementAt( i - 1 );
			} else if ( ( keyIndex & 0x20 ) != 0 && i < widgets.size() - 1 ) {
				focus = (Widget) widgets.elementAt( i + 1 );
			}
			if ( focus.y < viewTop ) {
				viewTop = focus.y;
			} else if ( focus.y + focus.height > viewTop + viewHeight ) {
				// With viewHeight 100, a focus at y 150 with height 20 sets viewTop to 70, so its
				// bottom meets the view's bottom edge.
				viewTop = focus.y + focus.height - viewHeight;
			}
		}
		repaint();
	}

	/**
	 * Runs on the timer thread. Every widget advances on each tick, even after an earlier one has
	 * asked for a repaint, so none skips a step.
	 */
	void tick()
	{
		boolean changed = false;
		for ( int i = 0; i < widgets.size(); ++i ) {
			if ( ( (Widget) widgets.elementAt( i ) ).advance() ) {
				changed = true;
			}
		}
		// The cell enters from off-screen left and starts again once past the right edge
		cell.x += cell.step;
		if ( cell.x >= getWidth() ) {
			cell.layout();
		}
		if ( changed ) {
			repaint();
		} else {
			// The cell's row is converted as paint does it. With a 20-pixel clock, viewTop 0 and
			// the cell at y 200, the repaint starts at screen row 220.
			repaint( 0, clock.height + cell.y - viewTop, getWidth(), cell.height );
		}
		// The clock queues from its own thread
		synchronized ( repaintQueue ) {
			for ( int i = 0; i < repaintQueue.size(); ++i ) {
				Widget w = (Widget) repaintQueue.elementAt( i );
				repaint( w.x, w.y, w.width, w.height );
			}
			repaintQueue.removeAllElements();
		}
	}
}
