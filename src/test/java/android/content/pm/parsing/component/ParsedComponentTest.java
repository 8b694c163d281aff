/*
 * Tests ParsedComponent through Component, a subclass that only exposes its empty, copy and Parcel
 * constructors. filled() sets every field assertFields compares, plus metaData and two intents.
 * The copy and parcel tests then compare a source and a result field by field. The component name
 * is expected to be worked out from the current name and package rather than fixed when either is
 * set.
 */
package android.content.pm.parsing.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcel;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParsedComponentTest {
    /** Plays the framework's concrete component. */
    static class Component extends ParsedComponent {
        Component() {
        }

        Component(ParsedComponent other) {
            super(other);
        }

        Component(Parcel in) {
            super(in);
        }
    }

    final ParsedIntentInfo view = new ParsedIntentInfo("VIEW");

    Component filled() {
        Component component = new Component();
        component.setName("com.app.Main").setPackageName("com.app");
        component.icon = 1;
        component.labelRes = 2;
        component.nonLocalizedLabel = "Main";
        component.logo = 3;
        component.banner = 4;
        component.descriptionRes = 5;
        component.flags = 6;
        component.metaData = new Bundle();
        component.metaData.putBoolean("exported", true);
        component.addIntent(view);
        component.addIntent(new ParsedIntentInfo("SEND"));
        return component;
    }

    @Test
    void componentNameFollowsThePackageAndIntentsStartEmpty() {
        Component component = new Component();
        assertTrue(component.getIntents().isEmpty());
        component.setName("com.app.Main");
        component.setPackageName("com.app");
        assertEquals(new ComponentName("com.app", "com.app.Main"), component.getComponentName());
        // Changing the package after the name also changes the ComponentName's package, so it is
        // derived from both each time it is read.
        component.setPackageName("com.other");
        assertEquals(new ComponentName("com.other", "com.app.Main"), component.getComponentName());
        component.addIntent(view);
        assertEquals(List.of(view), component.getIntents());
    }

    @Test
    void copyConstructorCopiesEveryFieldIntoANewIntentsList() {
        Component original = filled();
        Component copy = new Component(original);
        assertFields(original, copy);
        // The copy gets its own intents list but shares the same metaData Bundle object, so a
        // change to one component's metaData shows in the other.
        assertNotSame(original.getIntents(), copy.getIntents());
        assertSame(original.getMetaData(), copy.getMetaData());
    }

    @Test
    void parcelRoundTripGivesBackEveryField() {
        Component original = filled();
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The position must be rewound to zero before the Parcel constructor reads back what was
        // written.
        parcel.setDataPosition(0);
        Component read = new Component(parcel);
        assertFields(original, read);
        assertTrue(read.getMetaData().getBoolean("exported"));

        // A null metaData must also survive the round trip. A fresh Parcel keeps the earlier bytes
        // out of the second read.
        original.metaData = null;
        parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(new Component(parcel).getMetaData());
    }

    static void assertFields(ParsedComponent expected, ParsedComponent actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getIcon(), actual.getIcon());
        assertEquals(expected.getLabelRes(), actual.getLabelRes());
        // nonLocalizedLabel is a CharSequence, so both sides are compared as Strings rather than
        // through the concrete type's equals.
        assertEquals(expected.getNonLocalizedLabel().toString(), actual.getNonLocalizedLabel().toString());
        assertEquals(expected.getLogo(), actual.getLogo());
        assertEquals(expected.getBanner(), actual.getBanner());
        assertEquals(expected.getDescriptionRes(), actual.getDescriptionRes());
        assertEquals(expected.getFlags(), actual.getFlags());
        assertEquals(expected.getPackageName(), actual.getPackageName());
        assertEquals(expected.getComponentName(), actual.getComponentName());
        // Intents are compared by their actions in order, so lists of different ParsedIntentInfo
        // objects with the same actions still match.
        assertEquals(expected.getIntents().stream().map(ParsedIntentInfo::getAction).toList(),
                actual.getIntents().stream().map(ParsedIntentInfo::getAction).toList());
    }
}
