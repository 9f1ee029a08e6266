package com.hg.townsmen6.menu;

import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Command;
import com.hg.townsmen6.conf.VKey;
import com.hg.townsmen6.game.MenuImpl;
import com.hg.townsmen6.util.Gfx;
import com.hg.townsmen6.util.Language;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Stack;

public final class Menu implements MenuDef {

	/**
	 * Bit flags stored in item[2].
	 */
	private static final int				MENU_ITEM_DISABLED			= 1;
	private static final int				MENU_ITEM_INVISIBLE			= 2;
	
	/**
	 * Indices into the {string, broken lines} pair built by setMenuItemText.
	 */
	private static final int				MENU_OBJECT_ITEM_TEXT			= 0;
	private static final int				MENU_OBJECT_ITEM_BROKEN_TEXT	= 1;

	/** The X coordinate of the currently drawn menu item. */
	public static int						currentItemX;

	/** The Y coordinate of the currently drawn menu item. */
	public static int						currentItemY;
	
	/** The Y coordinate of the currently drawn text of text-menu items. */
	public static int						currentItemTextY;

	/** The width of the currently drawn menu item. */
	public static int						currentItemWidth;

	/** The height of the currently drawn menu item. */
	public static int						currentItemHeight;

	/** Menu content data. Used for storing the data of each menu. */
	private static int[][][]					menuTable;
	
	/**
	 * Item layout: [0] type, [1] height, [2] flags, [3..] parameters. Only the first itemCount
	 * slots are used.
	 */
	private int[][]							items;
	private int[]							itemPositions;
	private int								itemCount;
	private Object[]						itemObjects;

	public int								state			= -1;
	public int								style			= -1;
	public int								parameter		= -1;
	public Object							object			= null;
	public boolean							opaque			= true;
	public String							title			= null;

	/**
	 * The surrounding bounds of the menu.
	 */
	public int								menuBorderTop;
	public int								menuBorderLeft;
	public int								menuBorderRight;
	public int								menuBorderBottom;

	public int								menuAreaTop;
	public int								menuAreaLeft;
	public int								menuAreaRight;
	public int								menuAreaBottom;
	public int								menuAreaWidth;
	public int								menuAreaHeight;

	public int								menuHeight;
	public boolean							canScrollUp;
	public boolean							canScrollDown;
	public boolean							isScrolling;

	public int								softkeyAcceptIcon;
	public int								softkeyAcceptCommand;
	public int								softkeyDeclineIcon;
	public int								softkeyDeclineCommand;
	public int								navkeyCenterIcon;
	public int								navkeyCenterCommand;
	public int								softkeyAcceptParameter;
	public int								softkeyDeclineParameter;
	public int								navkeyCenterParameter;

	public int								softkeyAcceptPositionX;
	public int								softkeyAcceptPositionY;
	public int								softkeyDeclinePositionX;
	public int								softkeyDeclinePositionY;
	
	private int								selectedItem;

	/**
	 * Content y that scrolling moves toward the middle of the area.
	 */
	private int								selectionFocus;

	/**
	 * The internal scroll offset that is used to focus the selected or not
	 * selectable menu item.
	 */
	private int								scrollOffset;

	private Stack							history			= null;

	/** Flag if the menu was initialized or not. */
	private boolean							initialized;

	public Menu() {
		clear();
	}

	public Menu(int state) {
		setState(state, false);
	}

	/**
	 * Reads the menu table.
	 */
	public static void readMenuTable() {

		// The table is loaded only once. clearMenuTable forces the next call to read it again.
		if (menuTable == null) {

			DataInputStream in = null;

			try {
				InputStream inStream = Util
						.getResourceAsStream("/" + HG.getDensityPrefix("raw") + "mt");
				// Falls back to the default density folder when no table exists for the current
				// density.
				if (inStream == null) {
					inStream = Util
							.getResourceAsStream("/" + HG.getDefaultDensityPrefix("raw") + "mt");
				}
				in = new DataInputStream(inStream);
				// Layout: a menu count byte, then per menu a style byte and an item count byte,
				// then per item a length byte, an unsigned type byte, and ints for indices 3 up to
				// length - 1. Indices 1 (height) and 2 (flags) start at 0. Counts are signed
				// bytes, so at most 127.
				int num = in.readByte();
				int menuStyle;
				int itemNum;
				int tableLength;
				int i, j, k;
				menuTable = new int[num][][];
				for (i = 0; i < num; i++) {
					menuStyle = in.readByte();
					itemNum = in.readByte();
					menuTable[i] = new int[itemNum + 1][];
					menuTable[i][0] = new int[] { menuStyle };
					for (j = 1; j <= itemNum; j++) {
						tableLength = in.readByte();
						menuTable[i][j] = new int[tableLength];
						menuTable[i][j][0] = (0xFF & in.readByte());
						for (k = 3; k < tableLength; k++) {
							menuTable[i][j][k] = in.readInt();
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				HG.handleError(t, "Menu.readMenuTable()");
			} finally {
				try {
					in.close();
				} catch (Throwable t) {
					HG.handleError(t, null);
				}
			}
		}
	}

	/**
	 * Clears the menu table data.
	 */
	public static void clearMenuTable() {
		menuTable = null;
	}

	/**
	 * Displays a message box with a message and a yes and no button. Click the
	 * accept button for ok and the decline button for abort any operation.
	 * 
	 * @param stringId
	 *            The id of the message string.
	 * @param acceptParam
	 *            The HG.handleCommand command of the softkey accept button
	 *            action. This parameter can be ignored by passing -1, which
	 *            will lead to this button not being shown.
	 * @param declineParam
	 *            The HG.handleCommand command of the softkey decline button
	 *            action. This parameter can be ignored by passing -1, which will
	 *            lead to this button not being shown.
	 * @return The instance of the new created menu the message box.
	 */
	public static Menu showMessageBox(int stringId, int acceptParam, int declineParam) {
		// The message text is a single display-only item of type 101.
		Menu menu = new Menu();
		menu.addMenuItem(ITEM_TYPE_TEXT, stringId, Graphics.HCENTER);
		
		if (acceptParam != -1) {
			menu.softkeyAcceptCommand = acceptParam;
			menu.softkeyAcceptIcon = HG.getImageFrame("FRM_SK_YES");
		}

		if (declineParam != -1) {
			menu.softkeyDeclineCommand = declineParam;
			menu.softkeyDeclineIcon = HG.getImageFrame("FRM_SK_NO");
		}
		
		// Example: a canvas 480 high leaves 80 pixels free above and below.
		menu.menuBorderTop = menu.menuBorderBottom = Gfx.canvasHeight / 6;
		menu.menuBorderLeft = 8;
		menu.menuBorderRight = 8;
		menu.style = STYLE_POPUP;
		menu.opaque = false;
		
		// Init runs before pushing so the area and softkeys are ready for the first draw.
		menu.init(false);
		HG.pushMenu(menu);
		
		return menu;
	}

	/**
	 * Clears the menu.
	 */
	public void clear() {

		menuBorderTop = 0;
		menuBorderLeft = 0;
		menuBorderRight = 0;
		menuBorderBottom = 0;

		menuAreaWidth = 0;
		menuAreaHeight = 0;

		canScrollDown = false;
		canScrollUp = false;

		softkeyAcceptIcon = 0;
		softkeyAcceptCommand = -1;

		softkeyDeclineIcon = 0;
		softkeyDeclineCommand = -1;

		navkeyCenterIcon = 0;
		navkeyCenterCommand = -1;

		softkeyAcceptParameter = -1;
		softkeyDeclineParameter = -1;
		navkeyCenterParameter = -1;

		// This is called after the defaults are reset, so the hook can override them.
		MenuImpl.onInitSoftkeys(this);

		selectedItem = -1;
		selectionFocus = 0;
		scrollOffset = 0;
		style = STYLE_DEFAULT;
		initialized = false;

		itemCount = 0;
		// Initial capacity is 8 and grows by 4 in the add and insert methods.
		items = new int[8][];

		// The text box cache is static and shared by all menus, so any reset invalidates it for
		// every menu.
		isBoxValid = false;
	}

	public void reInit(boolean menuObjectsAvailable) {
		initialized = false;
		init(menuObjectsAvailable);
	}

	/**
	 * Initializes the menu by settings the menu area and special items.
	 * 
	 * @param menuObjectsAvailable
	 *            if true, then this menu was reloaded because we moved back from
	 *            a submenu. In this case there is an object array of the menu
	 *            items that should not be recreated.
	 */
	public void init(boolean menuObjectsAvailable) {

		if (!initialized) {

			if (!menuObjectsAvailable) {
				// itemObjects and itemPositions are sized here, so items added or removed after
				// init need reInit before they are drawn or selected.
				this.itemObjects = new Object[itemCount];
				
			} else {
				// On return from a submenu the kept objects decide the item count.
				this.itemCount = this.itemObjects.length;
			}
			
			// One extra slot holds the total height, so itemPositions[i + 1] is always the bottom
			// of item i.
			this.itemPositions = new int[itemCount + 1];
			this.menuHeight = 0;

			MenuImpl.onInitSoftkeys(this);
			MenuImpl.onInitMenu(this);

			// recalculate the menu area dimensions
			this.menuAreaTop = this.menuBorderTop + INSET_TOP;
			this.menuAreaLeft = this.menuBorderLeft + INSET_LEFT;
			this.menuAreaRight = Gfx.canvasWidth - this.menuBorderRight - INSET_RIGHT;
			this.menuAreaBottom = Gfx.canvasHeight - this.menuBorderBottom - INSET_BOTTOM;
			this.menuAreaWidth = this.menuAreaRight - this.menuAreaLeft;
			this.menuAreaHeight = this.menuAreaBottom - this.menuAreaTop;

			int[] item;
			for (int i = 0; i < this.itemCount; i++) {
				item = this.items[i];
				// Components are built after the area is known, so they can use menuAreaWidth and
				// set their heights in item[1] before computeMenuHeight sums them.
				this.itemObjects[i] = MenuImpl.onInitMenuComponent(this, i, item[ITEM_ATTRIBUTE_TYPE], item);
			}

			// setting back button if history is available
			if (this.softkeyDeclineCommand == -1 && hasHistory()) {
				this.softkeyDeclineCommand = Command.BACK;
				this.softkeyDeclineIcon = HG.getImageFrame("FRM_SK_BACK");
			}

			computeMenuHeight();

			// we default set the scrolling flags if we can not fit all items
			// on the menu
			if (this.menuHeight > this.menuAreaHeight) {
				this.canScrollDown = true;
				this.canScrollUp = false;
			}

			MenuImpl.onPostInitMenu(this);

			if (this.selectedItem == -1) {
				this.selectedItem = getFirstSelectable();
			}
			selectItem(this.selectedItem, true);

			// Starting at the focus skips the scroll animation on first display.
			this.scrollOffset = this.selectionFocus;
			this.initialized = true;
		}
	}

	public void reload(boolean menuObjectsAvailable) {
		int item = getSelectedItem();
		// The selection and scroll offset are restored after rebuilding, because clear resets them
		// and an unchanged offset avoids a visible scroll.
		int scrollOffset = this.scrollOffset;
		int lastState = this.state;
		// State -1 marks a menu built in code, which can only be re-initialized. Other states are
		// rebuilt from the table without touching history.
		if (lastState == -1) {
			reInit(menuObjectsAvailable);
		} else {
			setState(lastState, false);
		}
		selectItem(item, true);
		this.scrollOffset = scrollOffset;
	}

	/**
	 * Sets the current state of the menu. This can be only called once,
	 * otherwise the menu history will be changed.
	 * 
	 * @param state
	 *            The state according to the menu table entry.
	 */
	public void setState(int state) {
		setState(state, true);
	}

	/**
	 * Sets the current state of the menu. This can be only called once,
	 * otherwise the menu history will be changed.
	 * 
	 * @param state
	 *            The state according to the menu table entry.
	 * @param pushHistory
	 *            Set to true to pushHistory of this menu, or false to exclude
	 *            from history.
	 */
	public void setState(int state, boolean pushHistory) {
		setState(state, -1, pushHistory);
	}

	/**
	 * Sets the state of the menu. This can be only called once, otherwise the
	 * menu history will be changed.
	 * 
	 * @param state
	 *            The state according to the menu table entry.
	 * @param parameter
	 *            The state parameter.
	 */
	public void setState(int state, int parameter) {
		setState(state, parameter, true);
	}

	/**
	 * Sets the state of the menu. This can be only called once, otherwise the
	 * menu history will be changed.
	 * 
	 * @param state
	 *            The state according to the menu table entry
	 * @param parameter
	 *            The state parameter.
	 * @param pushHistory
	 *            Set to true to pushHistory of this menu, or false to exclude
	 *            from history.
	 */
	public void setState(int state, int parameter, boolean pushHistory) {

		try {
			int previousState = this.state;

			// The current state is pushed only when there is one and pushHistory is set.
			if (pushHistory && previousState != -1) {
				pushHistory();
			}

			// This runs before clear, so the hook still sees the old items and softkeys.
			MenuImpl.onLeaveMenu(this, previousState);
			
			clear();

			this.state = state;
			this.parameter = parameter;

			if (state != -1) {
				// The item arrays of this table row are added by reference, not copied. Later
				// changes to an item's height, flags or toggle value therefore write into
				// menuTable itself, and they show up again the next time this state is entered,
				// until clearMenuTable drops the table. readMenuTable must have run before any
				// state other than -1 is set.
				int[][] table = menuTable[state];

				if (table != null) {

					this.style = table[0][0];

					int[] item;
					for (int i = 1; i < table.length; i++) {
						item = table[i];

						if (item[ITEM_ATTRIBUTE_TYPE] >= 100) {
							addMenuItem(item);
						} else {
							// entries below 100 define the softkeys
							switch (item[ITEM_ATTRIBUTE_TYPE]) {
							case ITEM_TYPE_SK_ACCEPT:
								this.softkeyAcceptCommand = item[ITEM_SK_ACCEPT_ATTRIBUTE_COMMAND];
								this.softkeyAcceptIcon = item[ITEM_SK_ACCEPT_ATTRIBUTE_ICON];
								break;

							case ITEM_TYPE_SK_DECLINE:
								this.softkeyDeclineCommand = item[ITEM_SK_DECLINE_ATTRIBUTE_COMMAND];
								this.softkeyDeclineIcon = item[ITEM_SK_DECLINE_ATTRIBUTE_ICON];
								break;
							}
						}
					}
				}
			}
			
			// This runs after the table items are added and before init, so the hook can add or
			// change items.
			MenuImpl.onEnterMenu(this, state);

			init(false);

		} catch (Exception e) {
			HG.handleError(e, "Menu.setState(" + state + ", " + parameter
					+ ", " + pushHistory + ")");
		}
	}

	/**
	 * Pushes the current menu parameters to the history. This can be used for
	 * dynamically created menus. Note that setState() already creates an
	 * entrance to the history.
	 */
	public void pushHistory() {
		if (this.history == null) {
			this.history = new Stack();
		}
		// Entry layout: state, parameter, selected index, user object. back restores them in that
		// order.
		this.history.push(new Object[] { new Integer(this.state),
				new Integer(this.parameter), new Integer(getSelectedItem()),
				this.object });
	}

	/**
	 * Leaves this menu and enters the previous menu state from the internal
	 * menu history (pushed by setState()).
	 */
	public void back() {

		if (this.history != null && this.history.size() > 0) {
			Object[] obj = (Object[]) this.history.pop();
			// false keeps the restored state from being pushed again.
			setState(((Integer) obj[0]).intValue(),
					((Integer) obj[1]).intValue(), false);
			// The selection is restored after setState, because clear inside it resets the
			// selection.
			selectItem(((Integer) obj[2]).intValue(), true);
			setObject(obj[3]);
			this.scrollOffset = this.selectionFocus; // this prevents a quick
														// scroll
		} else {
			// With no history left, the whole menu is closed.
			HG.popMenu();
		}
	}

	/**
	 * Returns true if this menu has a history entry.
	 * @return True if this menu has a history entry.
	 */
	public boolean hasHistory() {
		
		if (this.history != null && this.history.size() > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Clears the menu history. If the menu has no history no action is done.
	 */
	public void clearHistory() {
		if (this.history != null) {
			this.history.removeAllElements();
		}
	}

	/**
	 * Sets the menu object which is user specific.
	 * 
	 * @param object
	 *            the user specific data.
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	/**
	 * Returns the user specific data.
	 * 
	 * @return The user specific data.
	 */
	public Object getObject() {
		return this.object;
	}

	/**
	 * Updates data of a item item.
	 * 
	 * @param item
	 *            The item number.
	 * @param dataIndex
	 *            The item data number.
	 * @param data
	 *            int The data.
	 */
	public void updateMenuItem(int item, int dataIndex, int data) {
		if (item >= 0 && item < this.items.length) {
			// Data indices outside the item's array are ignored.
			if (dataIndex >= 0 && dataIndex < this.items[item].length) {
				this.items[item][dataIndex] = data;
			}
		}
	}

	/**
	 * Adds a menu item
	 * 
	 * @param type
	 *            Type of this menu item. See {@link #getMenuItem(int)}
	 */
	public void addMenuItem(int type) {
		addMenuItem(new int[] { type, 0, 0 });
	}

	/**
	 * Adds a menu item.
	 * 
	 * @param type
	 *            Type of this menu item. See {@link #getMenuItem(int)}.
	 * @param param
	 *            The menu item parameter.
	 */
	public void addMenuItem(int type, int param) {
		addMenuItem(new int[] { type, 0, 0, param });
	}

	/**
	 * Adds a menu item
	 * 
	 * @param type
	 *            Type of this menu item. See {@link #getMenuItem(int)}
	 * @param param1
	 *            1st parameter of this menu item
	 * @param param2
	 *            2nd parameter of this menu item
	 */
	public void addMenuItem(int type, int param1, int param2) {
		addMenuItem(new int[] { type, 0, 0, param1, param2 });
	}

	/**
	 * Adds a menu item.
	 * 
	 * @param type
	 *            Type of this menu item. See {@link #getMenuItem(int)}.
	 * @param param1
	 *            1st parameter of this menu item.
	 * @param param2
	 *            2nd parameter of this menu item.
	 * @param param3
	 *            3rd parameter of this menu item.
	 */
	public void addMenuItem(int type, int param1, int param2, int param3) {
		addMenuItem(new int[] { type, 0, 0, param1, param2, param3 });
	}

	/**
	 * Adds an item to the menu items list.
	 * 
	 * @param item
	 *            The menu item.
	 */
	public void addMenuItem(int[] item) {

		if (itemCount >= items.length) {
			int[][] newItems = new int[items.length + 4][];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}

		items[itemCount] = item;
		itemCount++;
	}

	/**
	 * Inserts a menu item at a specific position.
	 * 
	 * @param item
	 *            The menu item data.
	 * @param index
	 *            The position where to insert a new element. All elements with
	 *            equal or larger position will be moved up one position. The 1st
	 *            item is 0.
	 */
	public void insertMenuItem(int[] item, int index) {
		
		if (itemCount >= items.length) {
			int[][] newItems = new int[items.length + 4][];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}

		// index may range from 0 to itemCount, where itemCount appends.
		for (int i = itemCount++; i > index; i--) {
			items[i] = items[i - 1];
		}
		items[index] = item;
	}

	/**
	 * Removes a menu item from the list.
	 * 
	 * @param num
	 *            The number of the item to remove. All items larger than this
	 *            number with be moved on by 1. The 1st item has number 0.
	 */
	public void removeMenuItem(int num) {

		// No range check is done. The slot past the new count keeps its old reference.
		itemCount--;
		for (int i = num; i < itemCount; i++) {
			items[i] = items[i + 1];
		}
	}

	/**
	 * Returns a menu item.
	 * 
	 * @param num
	 *            The number of the item. The 1st item as number 0.
	 * @return int[] The item data:<br>
	 *         item[0] = The type of the menu item.<br>
	 *         item[1] = The height of the item.<br>
	 *         item[2] = The internal state of the item, if its disabled or
	 *         invisible.
	 */
	public final int[] getMenuItem(int num) {
		return items[num];
	}
	
	public final void setMenuItemObject(int item, Object obj) {
		this.itemObjects[item] = obj;
	}
	
	public final Object getMenuItemObject(int item) {
		return this.itemObjects[item];
	}

	/**
	 * Sets the text of a menu item.
	 * 
	 * @param item
	 *            the menu item number
	 * @param str
	 *            the text to be displayed.
	 * @param font
	 *            the font the text shall be drawed.
	 */
	public final Object setMenuItemText(int item, String str, int font) {
		return setMenuItemText(item, str, font, this.menuAreaWidth);
	}
	
	/**
	 * Sets the text of a menu item.
	 * 
	 * @param item
	 *            the menu item number
	 * @param str
	 *            the text to be displayed.
	 * @param font
	 *            the font the text shall be drawed.
	 * @param width
	 * 			  the max. width the word-break shall occure.
	 */
	public final Object setMenuItemText(int item, String str, int font, int width) {
		// The pair is {original string, broken lines}. A new pair is only returned, not stored, so
		// the caller has to pass it to setMenuItemObject.
		Object[] obj = (Object[]) getMenuItemObject(item);
		
		if (obj == null) {
			obj = new Object[2];
		}
		
		// Once obj[0] holds a string, str is ignored and the stored string is only re-broken for
		// the given font and width. A null str with no stored string yields an empty line array.
		if (str != null && obj[MENU_OBJECT_ITEM_TEXT] == null) {
			obj[MENU_OBJECT_ITEM_TEXT] = str;
			obj[MENU_OBJECT_ITEM_BROKEN_TEXT] = Language.breakLines(str, Gfx.getFont(font), width);
		} else if (str == null && obj[MENU_OBJECT_ITEM_TEXT] == null) {
			obj[MENU_OBJECT_ITEM_TEXT] = null;
			obj[MENU_OBJECT_ITEM_BROKEN_TEXT] = new String[0];
		} else if (obj[MENU_OBJECT_ITEM_TEXT] != null){
			obj[MENU_OBJECT_ITEM_BROKEN_TEXT] = Language.breakLines((String) obj[MENU_OBJECT_ITEM_TEXT], Gfx.getFont(font), width);
		}
		
		return obj;
	}
	
	/**
	 * Returns the text that is set to this item.
	 * 
	 * @param item
	 *            the menu item number.
	 * 
	 * @return The broken line text, which can be used with
	 *         Gfx.drawString(...)
	 */
	public final String[] getMenuItemText(int item) {
		if (this.itemObjects[item] == null) {
			return null;
		}
		// The cast assumes the item object was built by setMenuItemText.
		return (String[]) ((Object[]) this.itemObjects[item])[MENU_OBJECT_ITEM_BROKEN_TEXT];
	}
	
	/**
	 * Gets the broken-lines text representing the contents of 'object'. The given object
	 * must reference a menu-item that was created by 'setMenuItemText(...)'. If 'object'
	 * is null the method returns null.
	 * 
	 * @param object the menu-item object where to get the broken-lines-text
	 * @return the broken-lines-text representing the contents of the menu-item 'object'.
	 */
	public final static String[] getMenuItemBrokenText(Object object) {
		if (object == null) {
			return null;
		}
		return (String[]) ((Object[]) object)[MENU_OBJECT_ITEM_BROKEN_TEXT];
	}

	/**
	 * Returns the number of the menus items.
	 * 
	 * @return The number of the menus items.
	 */
	public final int getMenuItemCount() {
		return this.itemCount;
	}

	/**
	 * Returns the position of the selected menu item. The 1st item has position
	 * 0.
	 * 
	 * @return The position of the selected menu item, or -1 no item was
	 *         selected.
	 */
	public final int getSelectedItem() {
		return this.selectedItem;
	}

	/**
	 * Sets a item to visible or invisible.
	 * 
	 * @param positionInList
	 *            The position of the list item.
	 * @param visible
	 *            If the item should be visible, pass <code>true</code>,
	 *            otherwise <code>false</code> for hiding this item.
	 */
	public void setMenuItemVisible(int positionInList, boolean visible) {
		if (visible) {
			this.items[positionInList][ITEM_ATTRIBUTE_FLAGS] &= ~MENU_ITEM_INVISIBLE;
		} else {
			this.items[positionInList][ITEM_ATTRIBUTE_FLAGS] |= MENU_ITEM_INVISIBLE;
		}
	}
	
	/**
	 * Sets a item to enabled or disabled.
	 * 
	 * @param positionInList
	 *            The position of the list item.
	 * @param enabled
	 *            If the item should be enabled, pass <code>true</code>,
	 *            otherwise <code>false</code> for disabling this item.
	 */
	public void setMenuItemEnabled(int positionInList, boolean enabled) {
		if (enabled) {
			this.items[positionInList][ITEM_ATTRIBUTE_FLAGS] &= ~MENU_ITEM_DISABLED;
		} else {
			this.items[positionInList][ITEM_ATTRIBUTE_FLAGS] |= MENU_ITEM_DISABLED;
		}
	}

	private boolean isFocusable(int item) {
		// Tall non-selectable items (more than a third of the area) count as focusable in an
		// overflowing menu, so the focus can stop on them and they can be scrolled through.
		return (isItemSelectable(this.items[item][ITEM_ATTRIBUTE_TYPE]) || this.items[item][ITEM_ATTRIBUTE_HEIGHT] > this.menuAreaHeight / 3 && this.menuHeight > this.menuAreaHeight);
	}
	
	public int getLastSelectable() {
		int h = 0, i;
		for (i = this.itemCount - 1; i >= 0; i--) {
			h += this.items[i][ITEM_ATTRIBUTE_HEIGHT];
			if (isFocusable(i)) {
				return i;
			}
			if (h > this.menuAreaHeight / 3 && this.menuHeight > this.menuAreaHeight) {
				return i;
			}
		}
		// With no focusable item this returns the last index, or -1 for an empty menu.
		return this.itemCount - 1;
	}

	/**
	 * Scans the menu items (from top) for the first selectable item.
	 * 
	 * @return The index of the first selectable item, or 0 if none of the items
	 *         are selectable.
	 */
	public int getFirstSelectable() {
		int h = 0, i;
		for (i = 0; i < this.itemCount; i++) {
			h += this.items[i][ITEM_ATTRIBUTE_HEIGHT];
			if (isFocusable(i)) {
				return i;
			}
			// In an overflowing menu the scan also stops once a third of the area height has
			// passed, so focus never starts far below leading text.
			if (h > this.menuAreaHeight / 3 && this.menuHeight > this.menuAreaHeight) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Scans the menu items (from top) for the next selectable item.
	 * 
	 * @param item
	 *            The item to start with.
	 * @return The index of the next selectable item, or the same if none of the
	 *         items are selectable.
	 */
	public int getNextSelectableItem(int item) {
		for (int i = item; i < this.itemCount; i++) {
			if (isFocusable(i)) {
				return i;
			}
		}
		return item;
	}

	/**
	 * Scans the menu items (from bottom) for the previous selectable item.
	 * 
	 * @param index
	 *            The item to start with.
	 * @return The index of the previous selectable item, or the same if none
	 *         of the items are selectable.
	 */
	public int getPreviousSelectableItem(int index) {
		// Index 0 is never tested, so the scan stops at 1 and otherwise returns the start index.
		for (int i = index; i > 0; i--) {
			if (isFocusable(i)) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Selects the item with the given position.
	 * 
	 * @param item
	 *            The position of the item to select. The 1st item has position
	 *            0.
	 * @param updateScrollTarget
	 *            If true, and the new selected item is not selectable, then the
	 *            focus will be set to the item position. This has to be true if
	 *            the selected pos has changed by any action, otherwise it has
	 *            to be false. This is important for keeping the focus inside
	 *            the accessible items of the menu especially, if the menu
	 *            contains not selectable items like texts.
	 */
	public void selectItem(int item, boolean updateScrollTarget) {
		selectItem(item, -1, updateScrollTarget);
	}

	/**
	 * SelectItem, use selectItem(int item, boolean updateScrollTarget) instead
	 * 
	 * @param item
	 *            The position of the item to select. The 1st item has position
	 *            0.
	 * @param keycode
	 *            The pressed key.
	 * @param updateScrollTarget
	 *            If true, and the new selected item is not selectable, then the
	 *            focus will be set to the item position.
	 */
	private void selectItem(int item, int keycode, boolean updateScrollTarget) {

		// Negative indices are not rejected here. They are raised to the first selectable index
		// below.
		if (this.itemCount <= 0 || item >= this.itemCount) {
			return;
		}

		int f = getFirstSelectable();
		int l = getLastSelectable();
		if (item < f) {
			item = f;
		}
		// Together with the line above, this clamps the requested index into [first selectable,
		// last selectable].
		if (item < l) {
			l = item;
		}
		item = l;

		int lastSelected = this.selectedItem;
		// selectedItem must already be a valid index here. init assigns it before its first call
		// to this method.
		int[] lastItem = this.items[lastSelected];
		int[] newItem = this.items[item];
		int lastType = lastItem[ITEM_ATTRIBUTE_TYPE];
		int type = newItem[ITEM_ATTRIBUTE_TYPE];
		this.selectedItem = item;

		// 4102 is the automatic "click selected item" accept command. It is added only when no
		// accept command exists, and it is removed again only if it was the automatic one.
		if (this.softkeyAcceptCommand == -1 && isItemSelectable(type)) {
			this.softkeyAcceptCommand = Command.ACTION;
			this.softkeyAcceptIcon = HG.getImageFrame("FRM_SK_YES");
		} else if (this.softkeyAcceptCommand == Command.ACTION
				&& !isItemSelectable(type)) {
			this.softkeyAcceptCommand = -1;
		}

		MenuImpl.onFocusMenuComponent(this, lastSelected, lastType, lastItem, false);
		MenuImpl.onFocusMenuComponent(this, item, type, newItem, true);

		computeMenuHeight();

		if (updateScrollTarget) {

			if (isItemSelectable(type)) {
				// A selectable item is focused on its middle. Example: position 120 and height 40
				// give a focus of 140.
				this.selectionFocus = this.itemPositions[item] + newItem[ITEM_ATTRIBUTE_HEIGHT] / 2;
			} else if (isItemSelectable(lastType)) {
				// This is a non-selectable item reached from a selectable one. Focus goes to its
				// top, or to its bottom when moving up (key 2) from the item directly below, so
				// scrolling continues from the side the user came from.
				this.selectionFocus = this.itemPositions[item];
				// moving up from the item below: focus the bottom of the item
				if (lastSelected == item + 1 && keycode == VKey.UP) {
					this.selectionFocus += newItem[ITEM_ATTRIBUTE_HEIGHT];
				}
			}

			// Focus is kept within [menuAreaHeight / 2, menuHeight - menuAreaHeight / 2]. The
			// lower bound is applied last, so a menu shorter than its area ends centered at
			// menuAreaHeight / 2. Example: area 300 and menu 200 give bounds of 150 and 50, and
			// the result is 150.
			if (this.selectionFocus > this.menuHeight - this.menuAreaHeight / 2) {
				this.selectionFocus = this.menuHeight - this.menuAreaHeight / 2;
			}
			if (this.selectionFocus < this.menuAreaHeight / 2) {
				this.selectionFocus = this.menuAreaHeight / 2;
			}
		}

		// Any selection change forces the animated label box to be rebuilt.
		isBoxValid = false;
	}

	/**
	 * Called when an item item was clicked by the user (e.g. pressed fire2).
	 * 
	 * @param item
	 *            The current selected item that was clicked.
	 */
	public boolean clickItem(int item) {
		return clickItem(item, false);
	}

	/**
	 * Called when an item item was clicked by the user (e.g. pressed fire2).
	 * 
	 * @param item
	 *            The current selected item that was clicked.
	 * @param longPress
	 *            is longpress, this parameter is not defined when using older
	 *            hardware devices without displays that allows Pointer Events
	 * @return Returns <code>true</code> if a predefined or custom correct, this
	 *         means the item type is recognized, <code>false</code> for any
	 *         unknown item type. This does not imply that a custom (user
	 *         specific) element was updated.
	 */
	public boolean clickItem(int item, boolean longPress) {
		int[] itemData = this.items[item];
		// Disabled items never reach the built-in handling.
		if ((itemData[ITEM_ATTRIBUTE_FLAGS] & MENU_ITEM_DISABLED) != 0) {
			return MenuImpl.onClickDisabledMenuComponent(this, item, itemData[ITEM_ATTRIBUTE_TYPE], itemData);
		}
		switch (itemData[ITEM_ATTRIBUTE_TYPE]) {
		// Types 201 to 203 run a command with item[4] as the command and item[5] as its parameter.
		case ITEM_TYPE_BUTTON:
		case ITEM_TYPE_MISSION:
	    case ITEM_TYPE_BUTTON_MG:
			HG.handleCommand(itemData[ITEM_BUTTON_ATTRIBUTE_COMMAND], itemData[ITEM_BUTTON_ATTRIBUTE_PARAMETER]);
			break;

		case ITEM_TYPE_LANGUAGE:
			// Type 206: item[4] is the group, item[6] the checked flag and item[7] the language.
			// Only an unchecked button acts, unchecking the others of its group.
			if (itemData[ITEM_LANGUAGE_ATTRIBUTE_CHECKED] == 0) {
				// check if another radio button has been already pressed
				// then uncheck the radio button
				for (int j = 0; j < this.itemCount; j++) {
					if (j != item && this.items[j][ITEM_ATTRIBUTE_TYPE] == ITEM_TYPE_LANGUAGE
							&& this.items[j][ITEM_LANGUAGE_ATTRIBUTE_GROUP] == itemData[ITEM_LANGUAGE_ATTRIBUTE_GROUP]) {
						this.items[j][ITEM_LANGUAGE_ATTRIBUTE_CHECKED] = 0;
					}
				}
				// set the active button
				itemData[ITEM_LANGUAGE_ATTRIBUTE_CHECKED] = 1;
				Language.setLanguage(itemData[ITEM_LANGUAGE_ATTRIBUTE_ID]);
			}
			// falls through to the toggle handling

		case ITEM_TYPE_CHECKBOX:
			// item[4] == 0 is a free toggle. Otherwise item[4] is a group, and only an unchecked
			// member acts by unchecking the others.
			if (itemData[ITEM_CHECKBOX_ATTRIBUTE_GROUP] == 0) {
				// set the current position the given value
				itemData[ITEM_CHECKBOX_ATTRIBUTE_CHECKED] = 1 - itemData[ITEM_CHECKBOX_ATTRIBUTE_CHECKED];
				MenuImpl.onClickMenuComponent(this, item, itemData[ITEM_ATTRIBUTE_TYPE], itemData, longPress);
			} else if (itemData[ITEM_CHECKBOX_ATTRIBUTE_CHECKED] == 0) {
				// if a toggle position is updated
				// check if another item is already set (if yes unset it)
				for (int j = 0; j < this.itemCount; j++) {
					if (j != item && this.items[j][ITEM_ATTRIBUTE_TYPE] == ITEM_TYPE_CHECKBOX
							&& this.items[j][ITEM_CHECKBOX_ATTRIBUTE_GROUP] == itemData[ITEM_CHECKBOX_ATTRIBUTE_GROUP]) {
						this.items[j][ITEM_CHECKBOX_ATTRIBUTE_CHECKED] = 0;
						MenuImpl.onClickMenuComponent(this, j, itemData[ITEM_ATTRIBUTE_TYPE], this.items[j], longPress);
					}
				}
				itemData[ITEM_CHECKBOX_ATTRIBUTE_CHECKED] = 1;
				MenuImpl.onClickMenuComponent(this, item, itemData[ITEM_ATTRIBUTE_TYPE], itemData, longPress);
			}
			break;

		default:
			return MenuImpl.onClickMenuComponent(this, item, itemData[ITEM_ATTRIBUTE_TYPE], itemData, longPress);
		}

		return true;
	}

	/**
	 * Computes the menu height.
	 */
	private void computeMenuHeight() {
		this.menuHeight = 0;
		int[] item;
		for (int i = 0; i < this.itemCount; i++) {
			item = this.items[i];
			if (item != null) {
				this.itemPositions[i] = this.menuHeight;
				// Positions are prefix sums. Example: heights 30, 40 and 50 give positions 0, 30
				// and 70, and a total of 120 in the extra slot.
				this.menuHeight += item[ITEM_ATTRIBUTE_HEIGHT];
			}
		}
		this.itemPositions[this.itemCount] = this.menuHeight;
	}

	/**
	 * Computes the scroll offset.
	 */
	private void computeScrollOffset() {
		// Each call moves scrollOffset half of the remaining distance toward the focus. Integer
		// halving of a distance of 1 gives 0, so distances of exactly 1 are stepped by hand first.
		// Example: from 100 toward 140 the offset goes 120, 130, 135, 137, 138, 139, 140.
		int scrollTarget = this.selectionFocus;
		if (this.scrollOffset - scrollTarget == 1)
			this.scrollOffset--;
		if (this.scrollOffset - scrollTarget == -1)
			this.scrollOffset++;

		// move half of the remaining distance per call
		this.scrollOffset += (scrollTarget - this.scrollOffset) / 2;

		this.isScrolling = (this.scrollOffset != scrollTarget);
		if (this.isScrolling) {
			isBoxValid = false;
		}

		this.canScrollUp = true;
		this.canScrollDown = true;

		if (this.scrollOffset <= this.menuAreaHeight / 2)
			this.canScrollUp = false;
		// A menu shorter than its area never scrolls down.
		if (this.scrollOffset >= this.menuHeight - this.menuAreaHeight / 2
				|| this.menuAreaHeight > this.menuHeight)
			this.canScrollDown = false;
	}
	
	public void setItemClip(Graphics g) {
		g.clipRect(Menu.currentItemX, Menu.currentItemY, Menu.currentItemWidth, Menu.currentItemHeight);
	}

	/**
	 * Draws all menu components.
	 * 
	 * @param g
	 *            The The graphics object to draw the menu components in.
	 */
	public void drawComponents(Graphics g) {
		int[] item;

		// compute position of all menu items
		// the selected item is drawn in the middle of the menu

		computeScrollOffset();

		// scrollOffset is the content y that is placed at the vertical middle of the menu area.
		// Example: menuAreaTop 84, menuAreaHeight 300 and scrollOffset 150 put item 0 at y 84.
		int itemOffset = this.menuAreaTop + this.menuAreaHeight / 2
				- this.scrollOffset;

		int itemHeight, size;

		for (int i = 0; i < this.itemCount; i++) {

			item = this.items[i];
			itemHeight = item[ITEM_ATTRIBUTE_HEIGHT];
			size = itemOffset + itemHeight;

			// Items entirely above the top border are skipped. The clip below starts at
			// menuAreaTop so partly scrolled items do not draw above the area.
			if (size > this.menuBorderTop) {

				// update global item dimensions
				Menu.currentItemX = this.menuAreaLeft;
				// The static current item values are valid only while drawMenuComponent runs for
				// this item.
				Menu.currentItemY = itemOffset;
				Menu.currentItemTextY = itemOffset + (itemHeight / 2);
				Menu.currentItemWidth = this.menuAreaWidth;
				Menu.currentItemHeight = itemHeight;

				g.setClip(Menu.currentItemX, (itemOffset < this.menuAreaTop ? this.menuAreaTop
						: itemOffset), Menu.currentItemWidth,
						Menu.currentItemHeight);
				
				MenuImpl.drawMenuComponent(g, this, itemOffset, i, item[ITEM_ATTRIBUTE_TYPE],
						(item[ITEM_ATTRIBUTE_FLAGS] & MENU_ITEM_DISABLED) == 0, this.selectedItem == i, item);
			}

			// The first item crossing the bottom is still drawn, clipped, and then the loop stops.
			if (size > this.menuAreaBottom) {
				break; // reached bottom of menu
			}

			itemOffset = size;
		}

		g.setClip(0, 0, Gfx.canvasWidth, Gfx.canvasHeight);
	}

	/**
	 * Checks if the pressed key has to be processed by the menu.
	 * 
	 * @param keycode
	 *            The key that was pressed.
	 * @param longPress
	 *            is longpress, this parameter is not defined when using older
	 *            hardware devices without displays that allows Pointer Events
	 * @param repeated
	 *            is repeat event, this parameter is not defined when using
	 *            older hardware devices without displays that allows Pointer
	 *            Events
	 * @return <code>true</code>, if the key was correct for the menu and was
	 *         processed accordingly.
	 */
	public boolean handleKeyPress(int keycode, boolean longPress, boolean repeated) {

		int item = this.selectedItem;

		// check if the element has any position specific actions
		boolean processed = this.itemCount > 0 && MenuImpl.onKeyPressMenuComponent(this, item, this.items[item][ITEM_ATTRIBUTE_TYPE], this.items[item], keycode, longPress, repeated);

		if (!processed) {
			switch (keycode) {
			case VKey.UP: // up
				isBoxValid = false;
				if (itemCount == 0) {
					break;
				}
				
				if (isItemSelectable(this.items[this.selectedItem][ITEM_ATTRIBUTE_TYPE])) {
					// Repeated up or down presses do not move between selectable items, only
					// scroll through text.
					if (repeated) {
						break;
					}
					int next = this.selectedItem - 1;
					if (next >= 0) {
						next = getPreviousSelectableItem(next);
					}
					// Moving above the first selectable item wraps to the last item.
					if (next < 0 || next < getFirstSelectable()) {
						selectItem(itemCount - 1, keycode, true);
					} else {
						selectItem(next, keycode, true);
					}
					processed = true;
				} else {
					// Non-selectable content scrolls 16 pixels per press. false in the selectItem
					// below keeps the focus where scrolling left it.
					this.selectionFocus -= SCROLLING_STEP;
					if (this.menuAreaHeight > this.menuHeight) {
						this.selectionFocus = this.menuAreaHeight / 2;
						processed = true;
						break;
					}
					if (this.selectionFocus < this.itemPositions[this.selectedItem]
							|| this.selectionFocus < this.menuAreaHeight / 2) {
						if (this.selectedItem > 0 && this.selectedItem > getFirstSelectable()) {
							selectItem(this.selectedItem - 1, keycode, false);
						} else {
							this.selectionFocus = this.menuAreaHeight / 2;
						}
					}
				}
				break;

			case VKey.DOWN: // down
				isBoxValid = false;
				if (itemCount == 0) {
					break;
				}

				if (isItemSelectable(this.items[this.selectedItem][ITEM_ATTRIBUTE_TYPE])) {
					if (repeated) {
						break;
					}
					int nextItem = this.selectedItem + 1;
					if (nextItem < this.itemCount) {
						nextItem = getNextSelectableItem(nextItem);
					}
					if (nextItem >= this.itemCount) {
						// Moving below the last item wraps to item 0.
						selectItem(0, keycode, true);
					} else {
						selectItem(nextItem, keycode, true);
					}
					processed = true;
				} else {
					this.selectionFocus += SCROLLING_STEP;
					if (this.menuAreaHeight > this.menuHeight) {
						this.selectionFocus = this.menuAreaHeight / 2;
						processed = true;
						break;
					}
					// itemPositions[selectedItem + 1] is the bottom of the current item, so the
					// selection advances once the focus passes it.
					if (this.selectionFocus >= this.itemPositions[this.selectedItem + 1]
							|| this.selectionFocus > this.menuHeight
									- this.menuAreaHeight / 2) {
						if (this.selectedItem < getLastSelectable()) {
							selectItem(this.selectedItem + 1, keycode, false);
						} else {
							this.selectionFocus = this.menuHeight
									- this.menuAreaHeight / 2;
						}
					}
				}
				break;

			case VKey.BACKKEY: // back key
				// in state 39 the back key closes the application
				if (this.state == STATE_MAIN) {
					J2MEActivity.getInstance().finish();
				} else {
					HG.handleCommand(this.softkeyDeclineCommand, this.softkeyDeclineParameter);
				}
				processed = true;
				break;

			case VKey.ACTION: // center key
				if (this.navkeyCenterCommand != -1 && !repeated) {
					HG.handleCommand(this.navkeyCenterCommand, this.navkeyCenterParameter);
					processed = true;
				} else if (this.itemCount != 0 && !repeated) {
					processed = clickItem(this.selectedItem, longPress);
				}
				break;

			case VKey.SOFTKEY_LEFT: // accept softkey
				// 4102 means clicking the selected item, not a command for HG.
				if (this.softkeyAcceptCommand == Command.ACTION) {
					if (!repeated) {
						clickItem(this.selectedItem, longPress);
					}
				} else if (this.softkeyAcceptCommand != -1) {
					HG.handleCommand(this.softkeyAcceptCommand, this.softkeyAcceptParameter);
				}
				processed = true;
				break;

			case VKey.SOFTKEY_RIGHT: // decline softkey
				if (this.state != STATE_MAIN) {
					HG.handleCommand(this.softkeyDeclineCommand, this.softkeyDeclineParameter);
				}
				processed = true;
				break;
			}
		}

		if (!processed) {
			processed = MenuImpl.onKeyPress(this, keycode, longPress, repeated);
		}

		return processed;
	}

	/**
	 * Checks if the pressed pointer has to be processed by the menu.
	 * 
	 * @param x The x coordinate of the pointer.
	 * @param y The y coordinate of the pointer.
	 * @param longPress is long press
	 * @param repeated is repeated event
	 * @return <code>true</code>, if the already selected item was clicked.
	 */
	public boolean onPointerPressed(int x, int y, boolean longPress, boolean repeated) {
		if (x > this.menuBorderLeft && x < this.menuAreaRight && y > this.menuBorderTop && y < this.menuAreaBottom) {
			// This is the inverse of the mapping in drawComponents, turning a screen y into a
			// content y comparable with itemPositions.
			y += this.scrollOffset - this.menuAreaHeight / 2 - this.menuAreaTop;
			int item = -1;
			
			for (int i = 0; i < this.itemCount; i++) {
				int[] val = this.items[i];
				int offset = this.itemPositions[i];
				// Both edges are inclusive, so a y on the border between two items matches the
				// upper item.
				if (y >= offset && y <= offset + val[ITEM_ATTRIBUTE_HEIGHT]) {
					item = i;
					break;
				}
			}
			
			// Only long presses act. A press on the selected item clicks it, and a press on any
			// other item only selects it without moving the focus.
			if (item != -1 && longPress) {
				if (item == this.selectedItem) {
					MenuImpl.onPointerPressedMenuComponent(this, x, y, longPress, repeated, item, this.items[item]);
					clickItem(item);
					MenuImpl.isFaceBookPressed = false;
					return true;
				} else {
					selectItem(item, false);
				}
			}
		}
		// do this until the MenuImpl does it correct
		MenuImpl.isFaceBookPressed = false;
		
		return false;
	}

	/**
	 * Checks if the moved pointer has to be processed by the menu.
	 * 
	 * @param fromX	The x coordinate of the pointer.
	 * @param fromY	The y coordinate of the pointer.
	 * @param toX	The x coordinate of the pointer.
	 * @param toY	The y coordinate of the pointer.
	 * @return <code>true</code>, if the pointer was processed by the
	 *         selected menu component.
	 */
	public boolean onPointerMove(int fromX, int fromY, int toX, int toY) {
		
		boolean processed = false;
		
		int diffX = Math.abs(toX - fromX);
		int diffY = toY - fromY;
		int absDiffY = Math.abs(diffY);
		
		if (this.itemCount > 0 && toX > this.menuBorderLeft && toX < this.menuAreaRight && toY > this.menuBorderTop && toY < this.menuAreaBottom) {
			// Component handling needs the release point inside the menu, and selectedItem must be
			// a valid index.
			processed = MenuImpl.onPointerMovedMenuComponent(this, fromX, fromY, toX, toY, this.selectedItem,
					this.items[this.selectedItem]);
		}
		
		// A mainly vertical drag scrolls directly by its delta, clamped like the focus. The focus
		// is set to the offset so computeScrollOffset does not animate it back.
		if (absDiffY > diffX) {
			this.scrollOffset += diffY;
			if (this.scrollOffset > this.menuHeight - this.menuAreaHeight / 2) {
				this.scrollOffset = this.menuHeight - this.menuAreaHeight / 2;
			}
			if (this.scrollOffset < this.menuAreaHeight / 2) {
				this.scrollOffset = this.menuAreaHeight / 2;
			}
			this.selectionFocus = this.scrollOffset;
			isBoxValid = false;
		}
		
		return processed;
	}

	/**
	 * Value indicating the need to create a new box.
	 */
	private static boolean		isBoxValid		= false;

	/**
	 * Temporary buffered values of strings and broken lines for drawing texts
	 * that animate.
	 */
	private static int[]	box;

	/**
	 * Draws a label. A selected label of the active menu that is not scrolling
	 * is drawn as an animated text box, otherwise it is drawn once.
	 * 
	 * @param g
	 *            The graphics context to draw the label in.
	 * @param label
	 *            The text to display.
	 * @param font
	 *            The font to use for the label display.
	 * @param anchor
	 *            The alignment of the text inside the menu item.
	 * @param style
	 *            The text style.
	 * @param color1
	 *            The main color of the text.
	 * @param color2
	 *            The shadow or outline color of the text.
	 * @param isSelected
	 *            Indicator to flag the label to be drawn with selection or not.
	 */
	public void drawItemLabel(Graphics g, String label, int font, int anchor,
			int style, int color1, int color2, boolean isSelected) {
		// Only the selected label of the active menu, while not scrolling, uses the shared
		// animated box. The box is defined once per invalidation.
		if (isSelected && !this.isScrolling && HG.getActiveMenu() == this) {
			if (!isBoxValid) {
				isBoxValid = true;
				box = Gfx.defineTextbox(box, label, font, Menu.currentItemX,
						Menu.currentItemTextY, Menu.currentItemWidth,
						Menu.currentItemHeight, anchor, style, color1, color2);
			}
			g.setClip(Menu.currentItemX, this.menuAreaTop,
					Menu.currentItemWidth, this.menuAreaHeight);
			Gfx.drawTextbox(g, box, label, font);
			Gfx.resetClip(g);
		} else {
			g.setClip(Menu.currentItemX, this.menuAreaTop,
					Menu.currentItemWidth, this.menuAreaHeight);

			int tw = Gfx.getStringWidth(label, Gfx.getFont(font));
			// A label narrower than the item is anchored at the item's middle when bit 1 is set,
			// otherwise at its left edge.
			int itemWidth = Menu.currentItemWidth;
			if (tw < itemWidth) {
				// anchor bit 1: horizontally centered
				Gfx.drawString(g, Menu.currentItemX
						+ ((anchor & Graphics.HCENTER) != 0 ? itemWidth / 2 : 0),
						Menu.currentItemTextY, label, font, anchor, style,
						color1, color2);
			} else {
				// too wide: clear the horizontal alignment bits and align left
				Gfx.drawString(
						g,
						Menu.currentItemX,
						Menu.currentItemTextY,
						label,
						font,
						anchor & ~(Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) | Graphics.LEFT,
						style, color1, color2);
			}
		}
	}

	/**
	 * Draws a single text line at the given position.
	 * 
	 * @param g
	 *            The graphics context to draw the text
	 * @param text
	 *            The text line
	 * @param font
	 *            The font to use.
	 * @param anchor
	 *            The alignment of the drawed text.
	 * @param style
	 *            The text style.
	 * @param color1
	 *            The main color of the text.
	 * @param color2
	 *            The shadow or outline color of the text.
	 * @param y
	 *            The y coordinate of the text.
	 * 
	 * @see Menu#drawFixedItemText(Graphics, String[], int, int, int, int, int, int)
	 */
	public void drawFixedItemText(Graphics g, String text, int font, int anchor, int style,
			int color1, int color2, int y) {
		drawFixedItemText(g, new String[] { text }, font, anchor, style, color1, color2, y);
	}

	/**
	 * Draws a text at the given position.
	 * 
	 * @param g
	 *            The graphics context to draw the text
	 * @param text
	 *            The broken line text
	 * @param font
	 *            The font to use.
	 * @param anchor
	 *            The alignment of the drawed text.
	 * @param style
	 *            The text style.
	 * @param color1
	 *            The main color of the text.
	 * @param color2
	 *            The shadow or outline color of the text.
	 * @param y
	 *            The y coordinate of the text.
	 */
	public void drawFixedItemText(Graphics g, String[] text, int font, int anchor,
							int style, int color1, int color2, int y) {
	
		int height = Gfx.getFontHeight(font);
		int anchorX = Menu.currentItemX;

		// anchor bit 1: horizontally centered, bit 8: right aligned
		if ((anchor & Graphics.HCENTER) != 0) {
			anchorX = (this.menuAreaLeft + this.menuAreaRight) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			anchorX = this.menuAreaRight;
		}
		// Line positions step by the font height. Example: height 20 at y 100 gives 100, 120, 140.
		if (text == null) {	// a text line can also be empty ( no text ) when setting in each menu a title. So return nothing and just take into account, that there is an empty line
			return;
		}
		
		for (int a = 0; a < text.length; a++) {
			Gfx.drawString(g, anchorX, y + Gfx.getFontHeight(font) * a, text[a], font, anchor, style, color1, color2);
		}
	}

	/**
	 * Draws a text at the given position using the internal menu clip.
	 * 
	 * @param g
	 *            The graphics context to draw the text
	 * @param text
	 *            The broken line text
	 * @param font
	 *            The font to use.
	 * @param anchor
	 *            The alignment of the drawed text.
	 * @param style
	 *            The text style.
	 * @param color1
	 *            The main color of the text.
	 * @param color2
	 *            The shadow or outline color of the text.
	 */
	public void drawItemText(Graphics g, String[] text, int font, int anchor,
							int style, int color1, int color2) {

		int height = Gfx.getFontHeight(font);
		// Starts at the current item's y, so this only works inside drawMenuComponent. text must
		// not be null.
		int anchorY = Menu.currentItemY;
		int anchorX = Menu.currentItemX;

		// anchor bit 1: horizontally centered, bit 8: right aligned
		if ((anchor & Graphics.HCENTER) != 0) {
			anchorX = (this.menuAreaLeft + this.menuAreaRight) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			anchorX = this.menuAreaRight;
		}

		int lineBottom;

		// Keeps the current horizontal clip and limits the vertical clip to the menu area.
		g.setClip(g.getClipX(),this.menuAreaTop, g.getClipWidth(), menuAreaHeight);
		
		for (int a = 0; a < text.length; a++) {
			lineBottom = anchorY + height;
			// Lines above the area are skipped, and drawing stops after the first line crossing
			// the bottom.
			if (lineBottom > this.menuAreaTop) {
				Gfx.drawString(g, anchorX, anchorY, text[a], font, anchor, style, color1, color2);
			}
			if (lineBottom > this.menuAreaBottom) {
				break;
			}
			anchorY = lineBottom;
		}
	}

	private static boolean isItemSelectable(int item) {
		// Types above 200 are selectable. Types 100 to 200, such as the message box text 101, are
		// display only.
		return (item > 200);
	}

	private static final void logMessage(String msg) {
	}

}
