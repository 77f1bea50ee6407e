/*
 * Stores named display settings as name/value string rows and supplies built-in defaults for the
 * title and menu slots. get() looks a name up and builds an unsaved object when no row exists. It
 * then fills an empty value from a fixed mapping, so callers always receive a non-null object.
 * Persisting that object, default included, is left to the caller through save().
 */
package com.beldavio.android.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.beldavio.android.constant.Menu;
import com.beldavio.android.constant.Title;

@Table(name = "Configuration", id = "_id")
public class ConfigurationModel extends Model {
	/**
	 * Keys for the left, center and right title slots and the menu slots 1 to 3, each in the idle
	 * and off-hook states; getName() yields the constant's own text, which is what the Name column
	 * holds.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public enum Name {
	    TITLE_IDLE_LEFT,
	    TITLE_IDLE_CENTER,
	    TITLE_IDLE_RIGHT,
	    TITLE_OFFHOOK_LEFT,
	    TITLE_OFFHOOK_CENTER,
	    TITLE_OFFHOOK_RIGHT,
	    MENU_IDLE_1,
	    MENU_IDLE_2,
	    MENU_IDLE_3,
	    MENU_OFFHOOK_1,
	    MENU_OFFHOOK_2,
	    MENU_OFFHOOK_3;
	    
	    public String getName() {
	    	return name();
	    }
	};
	
    /**
     * Unique with REPLACE, so saving a second object with the same name replaces the earlier row,
     * keeping at most one value per name.
     */
    @Column(name = "Name", unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String name;

    @Column(name = "Value")
    private String value;

    public String getName() {
        return name;
    }

    public ConfigurationModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ConfigurationModel setValue(String value) {
        this.value = value;
        return this;
    }

    public static ConfigurationModel get(@NonNull Name name) {
    	return get(name.getName());
    }
    
    /**
     * Matches on the exact Name text; the returned object is not saved here, even when a default
     * is filled in.
     */
    public static ConfigurationModel get(@NonNull String name) {
        ConfigurationModel config = new Select().from(ConfigurationModel.class).where("Name=?", name).executeSingle();
        if (config == null) {
            // The fresh object has a null value, so the default branch below always applies to it.
            config = new ConfigurationModel().setName(name);
        }

        // set default value if needed
        if (TextUtils.isEmpty(config.getValue())) {
            // Empty means null or ""; a stored non-empty value is never overwritten. Example:
            // get(Name.TITLE_OFFHOOK_RIGHT) with no row yields the name "TITLE_OFFHOOK_RIGHT" and
            // the value Title.LEAVE.getName().
            if (TextUtils.equals(config.getName(), Name.TITLE_IDLE_LEFT.getName())) {
            	config.setValue(Title.ACCOUNT.getName());
            } else if (TextUtils.equals(config.getName(), Name.TITLE_IDLE_CENTER.getName())) {
            	config.setValue(Title.CAMERA.getName());
            } else if (TextUtils.equals(config.getName(), Name.TITLE_IDLE_RIGHT.getName())) {
            	config.setValue(Title.DATE.getName());
            } else if (TextUtils.equals(config.getName(), Name.TITLE_OFFHOOK_LEFT.getName())) {
            	config.setValue(Title.CALLING_STATE.getName());
            } else if (TextUtils.equals(config.getName(), Name.TITLE_OFFHOOK_CENTER.getName())) {
            	config.setValue(Title.CALL_CONTROL.getName());
            } else if (TextUtils.equals(config.getName(), Name.TITLE_OFFHOOK_RIGHT.getName())) {
            	config.setValue(Title.LEAVE.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_IDLE_1.getName())) {
            	config.setValue(Menu.CALL.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_IDLE_2.getName())) {
            	config.setValue(Menu.LAYOUT.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_IDLE_3.getName())) {
            	config.setValue(Menu.MEDIA.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_OFFHOOK_1.getName())) {
            	// The off-hook menu slots get the same defaults as the idle ones: CALL, LAYOUT and
            	// MEDIA, in order.
            	config.setValue(Menu.CALL.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_OFFHOOK_2.getName())) {
            	config.setValue(Menu.LAYOUT.getName());
            } else if (TextUtils.equals(config.getName(), Name.MENU_OFFHOOK_3.getName())) {
            	config.setValue(Menu.MEDIA.getName());
            }
        }
        
        // A name outside the enum falls through every branch and comes back with its value still
        // empty.
        return config;
    }
}
