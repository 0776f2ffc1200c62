/*
 * Tests the persistence manager against a real MariaDB schema that is built once per class. Each
 * test starts from empty tables, stores Item, Part, Base and Derived objects through the shared
 * manager, and checks the result two ways: by reading objects back and by querying the tables as
 * root. Item holds one attribute of each kind plus arrays and a Part array, and the tests show the
 * Part array stored as rows of mxtest_part. The helpers item, read, describe and names build, load
 * and flatten objects into text so that assertions compare plain strings. The last test checks
 * MxVectorString directly, without the database.
 */
package com.hp.mx.repositorymanager;

import static com.hp.mx.repositorymanager.MxTestRepository.query;
import static com.hp.mx.repositorymanager.MxTestRepository.root;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mx.object.MxGUID;
import com.hp.mx.object.MxObject;
import com.hp.mx.object.MxObjectID;
import com.hp.mx.toolmanager.filter.MxFilterOperator_t;
import com.hp.mx.toolmanager.filter.MxNameValueOperator;
import com.hp.mx.utilities.string.MxString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistence layer through MxPersistentDataManager.getInstance() (jobs 10 to 15) and the
 * rules it rests on.
 */
public class MxPersistentDataManagerTest
{
    /** An object with a value of each kind, arrays and secondary objects. */
    public static class Item implements MxObject
    {
        private String myName, myGroup;
        private MxGUID myGUID;
        private int myCount;
        private long mySize;
        private boolean myEnabled;
        private MxString myLabel;
        private MxObjectID myOwner;
        /**
         * Arrays default to empty, so an Item built with only its key holds no null arrays before
         * readObject fills it.
         */
        private int[] myNumbers = {};
        private long[] myLongs = {};
        private String[] myTags = {};
        private MxString[] myLabels = {};
        /**
         * Parts has no column in mxtest_item; the tests show each element stored as a row of
         * mxtest_part, keyed by the owning Item's name and its Index.
         */
        private Part[] myParts = {};

        public String getApplicationName() { return APPLICATION_NAME; }
        public String getCategoryName() { return "mxtest_item"; }
        public String getKeyName() { return "Name"; }
        /**
         * Group is stored in the column hpmxGroup, not Group, as
         * standardAttributesUsePrefixedColumns checks.
         */
        public String[] getPersistentAttrs()
        {
            return new String[] { "Name", "GUID", "Count", "Size", "Enabled", "Label", "Owner",
                "Group", "Numbers", "Longs", "Tags", "Labels", "Parts" };
        }
        public String getName() { return myName; }
        public void setName(String value) { myName = value; }
        public String getGroup() { return myGroup; }
        public void setGroup(String value) { myGroup = value; }
        public MxGUID getGUID() { return myGUID; }
        public void setGUID(MxGUID value) { myGUID = value; }
        public int getCount() { return myCount; }
        public void setCount(int value) { myCount = value; }
        public long getSize() { return mySize; }
        public void setSize(long value) { mySize = value; }
        public boolean getEnabled() { return myEnabled; }
        public void setEnabled(boolean value) { myEnabled = value; }
        public MxString getLabel() { return myLabel; }
        public void setLabel(MxString value) { myLabel = value; }
        public MxObjectID getOwner() { return myOwner; }
        public void setOwner(MxObjectID value) { myOwner = value; }
        public int[] getNumbers() { return myNumbers; }
        public void setNumbers(int[] value) { myNumbers = value; }
        public long[] getLongs() { return myLongs; }
        public void setLongs(long[] value) { myLongs = value; }
        public String[] getTags() { return myTags; }
        public void setTags(String[] value) { myTags = value; }
        public MxString[] getLabels() { return myLabels; }
        public void setLabels(MxString[] value) { myLabels = value; }
        public Part[] getParts() { return myParts; }
        public void setParts(Part[] value) { myParts = value; }
    }

    /** A secondary object of an Item, in a table of its own. */
    public static class Part implements MxPersistentObjectIfc
    {
        private String myName, myValue;
        private int myIndex;

        public Part() { }
        /**
         * Name is left null here; the tests read parts back with Name set to the owning Item's
         * name, as in one/1/first.
         */
        Part(int index, String value) { myIndex = index; myValue = value; }
        public String getApplicationName() { return APPLICATION_NAME; }
        public String getCategoryName() { return "mxtest_part"; }
        public String getKeyName() { return "Name"; }
        /**
         * Index is stored in the column hpmxIndex, and Name and Index together form the table's
         * primary key.
         */
        public String[] getPersistentAttrs() { return new String[] { "Name", "Index", "Value" }; }
        public String getName() { return myName; }
        public void setName(String value) { myName = value; }
        public int getIndex() { return myIndex; }
        public void setIndex(int value) { myIndex = value; }
        public String getValue() { return myValue; }
        public void setValue(String value) { myValue = value; }
        /**
         * Prints name/index/value, the form that the expected strings in the tests are written in.
         */
        public String toString() { return myName + "/" + myIndex + "/" + myValue; }
    }

    /** The base class of a two-class hierarchy. */
    public static class Base implements MxObject
    {
        private String myName, myNote;

        public String getApplicationName() { return APPLICATION_NAME; }
        public String getCategoryName() { return "mxtest_base"; }
        public String getKeyName() { return "Name"; }
        public String[] getPersistentAttrs() { return new String[] { "Name", "Note" }; }
        public String getName() { return myName; }
        public void setName(String value) { myName = value; }
        public String getNote() { return myNote; }
        public void setNote(String value) { myNote = value; }
    }

    /** Stored in its own table and in its base class's. */
    public static class Derived extends Base
    {
        private String myExtra;

        public String getCategoryName() { return "mxtest_derived"; }
        /**
         * Only Name and Extra go to mxtest_derived; addAndReadBack shows Note still stored in
         * mxtest_base through Base.
         */
        public String[] getPersistentAttrs() { return new String[] { "Name", "Extra" }; }
        public String getExtra() { return myExtra; }
        public void setExtra(String value) { myExtra = value; }
    }

    /**
     * Shared by all tests and set once in setUpRepository, after the repository has been
     * configured.
     */
    private static MxPersistentDataManagerIfc ourManager;

    @BeforeClass
    public static void setUpRepository() throws Exception
    {
        // The constructor makes the repository's folder mx.home for this process, so getInstance
        // below reads its db.properties. Group and Index get hpmx-prefixed columns, Enabled is
        // kept as a short string, and the arrays are kept in text columns.
        MxTestRepository theRepository = new MxTestRepository("pdm", "adminpw",
            MxTestRepository.VERSION_TABLE
            + "table mxtest_item\n(Name varchar(20) primary key, GUID varchar(40), Count int,"
            + " Size bigint, Enabled varchar(5), Label varchar(20), Owner varchar(40),"
            + " hpmxGroup varchar(20), Numbers text, Longs text, Tags text, Labels text);\n"
            + "table mxtest_part\n(Name varchar(20), hpmxIndex int, Value varchar(20),"
            + " primary key (Name, hpmxIndex));\n"
            + "table mxtest_base\n(Name varchar(20) primary key, Note varchar(20));\n"
            + "table mxtest_derived\n(Name varchar(20) primary key, Extra varchar(20));\n");
        // The result begins with the exit status, so 0 followed by a newline means that
        // configuring with -a and the admin password succeeded; the manager is fetched only after
        // that.
        assertTrue(theRepository.config("-a", "-p", "adminpw").startsWith("0\n"));
        ourManager = MxPersistentDataManager.getInstance();
    }

    @Before
    public void emptyTables() throws Exception
    {
        for (String theTable : new String[] { "item", "part", "base", "derived" })
        {
            // Runs as root before each test so that rows from earlier tests cannot affect counts,
            // lists or duplicate checks.
            root("DELETE FROM mxtest_pdm.mxtest_" + theTable);
        }
    }

    /**
     * Derives every value from name so that read-back values can be traced. Size 1L << 40 is
     * 1099511627776 and the single long 1L << 35 is 34359738368, both outside int range. The tag
     * R&D 50%26 holds the & that the vector-string format uses as its separator, so a round trip
     * checks that the tag comes back unchanged.
     */
    private static Item item(String name, int count, Part... parts)
    {
        Item theItem = new Item();
        theItem.setName(name);
        theItem.setGUID(new MxGUID("guid-" + name));
        theItem.setCount(count);
        theItem.setSize(1L << 40);
        theItem.setEnabled(true);
        theItem.setLabel(new MxString("label " + name));
        theItem.setOwner(new MxObjectID(new MxGUID("owner-" + name)));
        theItem.setGroup("group-" + name);
        theItem.setNumbers(new int[] { 3, -7 });
        theItem.setLongs(new long[] { 1L << 35 });
        theItem.setTags(new String[] { "a", "b c", "R&D 50%26" });
        theItem.setLabels(new MxString[] { new MxString("x") });
        theItem.setParts(parts);
        return theItem;
    }

    /**
     * Only the key is set, and readObject fills the rest from the tables; deleteRemovesEveryRow
     * expects MxUndefinedObjectException for a key that is not stored.
     */
    private static Item read(String name) throws Exception
    {
        Item theItem = new Item();
        theItem.setName(name);
        ourManager.readObject(theItem);
        return theItem;
    }

    /**
     * Joins all attributes with spaces, arrays through Arrays.toString and parts through
     * Part.toString, so one assertion covers a whole object.
     */
    private static String describe(Item item)
    {
        return item.getName() + " " + item.getGUID() + " " + item.getCount() + " "
            + item.getSize() + " " + item.getEnabled() + " " + item.getLabel() + " "
            + item.getOwner() + " " + item.getGroup() + " " + Arrays.toString(item.getNumbers())
            + " " + Arrays.toString(item.getLongs()) + " " + Arrays.toString(item.getTags())
            + " " + Arrays.toString(item.getLabels()) + " " + Arrays.toString(item.getParts());
    }

    /**
     * Items give their name and any other object gives its toString, such as a GUID; sorting makes
     * the result independent of the order in which rows come back.
     */
    private static List<String> names(List objects)
    {
        List<String> theNames = new ArrayList<>();
        for (Object theObject : objects)
        {
            theNames.add(theObject instanceof Item ? ((Item) theObject).getName()
                : theObject.toString());
        }
        Collections.sort(theNames);
        return theNames;
    }

    @Test
    public void addAndReadBack() throws Exception
    {
        // Parts are given with index 2 first, yet the expected string shows them read back as 1
        // then 2, each with Name filled in as one.
        Item theItem = item("one", 5, new Part(2, "second"), new Part(1, "first"));
        ourManager.addObject(theItem);
        assertEquals("one guid-one 5 1099511627776 true label one owner-one group-one [3, -7]"
            + " [34359738368] [a, b c, R&D 50%26] [x] [one/1/first, one/2/second]", describe(read("one")));

        Derived theDerived = new Derived();
        theDerived.setName("d");
        theDerived.setNote("note");
        theDerived.setExtra("extra");
        ourManager.addObject(theDerived);
        Derived theRead = new Derived();
        theRead.setName("d");
        ourManager.readObject(theRead);
        assertEquals("note extra", theRead.getNote() + " " + theRead.getExtra());
        // The Derived object is split across two rows: d|note in mxtest_base and d|extra in
        // mxtest_derived.
        assertEquals("d|note\n", query("SELECT * FROM mxtest_pdm.mxtest_base"));
        assertEquals("d|extra\n", query("SELECT * FROM mxtest_pdm.mxtest_derived"));

        try
        {
            // A second add with a stored key must throw MxDuplicateObjectException and leave the
            // stored Count at 5, not 6.
            ourManager.addObject(item("one", 6));
            fail();
        }
        catch (MxDuplicateObjectException ex)
        {
            assertEquals(5, read("one").getCount());
        }
    }

    @Test
    public void modifyReplacesValuesAndSecondaryObjects() throws Exception
    {
        ourManager.addObject(item("m", 1, new Part(1, "old")));
        // The new parts replace the old set entirely: m/1/old is gone and m/2/more appears
        // alongside m/1/new.
        Item theItem = item("m", 2, new Part(1, "new"), new Part(2, "more"));
        theItem.setTags(new String[] { "z" });
        ourManager.modifyObject(theItem);
        Item theRead = read("m");
        assertEquals(2, theRead.getCount());
        assertEquals("[z] [m/1/new, m/2/more]",
            Arrays.toString(theRead.getTags()) + " " + Arrays.toString(theRead.getParts()));

        // An empty Part array must delete every part row of m, leaving mxtest_part empty.
        theItem.setParts(new Part[0]);
        ourManager.modifyObject(theItem);
        assertEquals(0, read("m").getParts().length);
        assertEquals("", query("SELECT * FROM mxtest_pdm.mxtest_part"));

        try
        {
            // Modifying a key that is not stored throws MxUndefinedObjectException instead of
            // inserting the object, so mxtest_item still holds only m.
            ourManager.modifyObject(item("unknown", 1));
            fail();
        }
        catch (MxUndefinedObjectException ex)
        {
            assertEquals("m\n", query("SELECT Name FROM mxtest_pdm.mxtest_item"));
        }
    }

    @Test
    public void deleteRemovesEveryRow() throws Exception
    {
        ourManager.addObject(item("gone", 1, new Part(1, "p")));
        ourManager.addObject(item("kept", 1, new Part(1, "q")));
        Derived theDerived = new Derived();
        theDerived.setName("d");
        ourManager.addObject(theDerived);
        // Deletion goes by key: this Item has Count 0 and no parts, yet the stored gone row and
        // its part row are both removed.
        ourManager.deleteObject(item("gone", 0));
        // Removes the d row from both mxtest_base and mxtest_derived, which the UNION query below
        // confirms.
        ourManager.deleteObject(theDerived);
        assertEquals("kept\n", query("SELECT Name FROM mxtest_pdm.mxtest_item"));
        // Only kept's part remains, so deleting gone touched no other item's parts.
        assertEquals("kept|1|q\n", query("SELECT * FROM mxtest_pdm.mxtest_part"));
        assertEquals("", query("SELECT * FROM mxtest_pdm.mxtest_base UNION"
            + " SELECT * FROM mxtest_pdm.mxtest_derived"));
        try
        {
            read("gone");
            fail();
        }
        catch (MxUndefinedObjectException ex)
        {
            assertEquals(1, read("kept").getParts().length);
        }
    }

    @Test
    public void listsKeysAndObjects() throws Exception
    {
        ourManager.addObject(item("a", 1));
        ourManager.addObject(item("b", 2));
        assertEquals(Arrays.asList("a", "b"),
            names(Arrays.asList(ourManager.listObjects(new Item()))));
        // getObjectList loads whole Items, not just keys, which the Label check on b shows.
        List theObjects = ourManager.getObjectList(new Item());
        assertEquals(Arrays.asList("a", "b"), names(theObjects));
        assertEquals("label b", ((Item) theObjects.get(names(theObjects).indexOf("b")))
            .getLabel().toString());
    }

    @Test
    public void filtersWholeObjects() throws Exception
    {
        ourManager.addObject(item("a", 1));
        ourManager.addObject(item("b's", 2));
        ourManager.addObject(item("c", 2));
        // getFilterObject is called through the SQL implementation, so the shared manager must be
        // an MxSQLPersistentDataManager for this cast to work.
        MxSQLPersistentDataManager theManager = (MxSQLPersistentDataManager) ourManager;
        MxFilterOperator_t theEQ = MxFilterOperator_t.OPERATOR_EQ;
        // Filters are a list of lists: every condition in an inner list must hold, and an object
        // matches if any inner list does. The name b's checks that a quote inside a value is
        // handled.
        List theByName = List.of(List.of(new MxNameValueOperator("Name", "b's", theEQ)));
        List theObjects = theManager.getFilterObject(new Item(), theByName);
        assertEquals(List.of("b's"), names(theObjects));
        assertEquals("label b's", ((Item) theObjects.get(0)).getLabel().toString());
        // Count 2 alone matches b's and c, but combining it with Name c in the same inner list
        // leaves only c.
        List theByCount = List.of(List.of(new MxNameValueOperator("Count", 2, theEQ),
            new MxNameValueOperator("Name", "c", theEQ)));
        assertEquals(List.of("c"), names(theManager.getFilterObject(new Item(), theByCount)));
        // Two inner lists give a OR c.
        List theEither = List.of(List.of(new MxNameValueOperator("Name", "a", theEQ)),
            List.of(new MxNameValueOperator("Name", "c", theEQ)));
        assertEquals(List.of("a", "c"), names(theManager.getFilterObject(new Item(), theEither)));
        // A null filter returns every stored object.
        assertEquals(List.of("a", "b's", "c"), names(theManager.getFilterObject(new Item(), null)));
    }

    @Test
    public void searchFindsGUIDs() throws Exception
    {
        ourManager.addObject(item("alpha", 1));
        ourManager.addObject(item("beta", 2));
        List theEQ = List.of(List.of(
            new MxNameValueOperator("Name", "beta", MxFilterOperator_t.OPERATOR_EQ)));
        // MxObjectSearch returns GUIDs rather than objects, and names turns them into strings such
        // as guid-beta.
        assertEquals(List.of("guid-beta"), names(MxObjectSearch.getFilterObject(new Item(), theEQ)));
        // INCLUDES matches a substring: ta occurs in beta but not in alpha.
        List theIncludes = List.of(List.of(
            new MxNameValueOperator("Name", "ta", MxFilterOperator_t.OPERATOR_INCLUDES)));
        assertEquals(List.of("guid-beta"),
            names(MxObjectSearch.getFilterObject(new Item(), theIncludes)));
        assertEquals(List.of("guid-alpha", "guid-beta"),
            names(MxObjectSearch.getFilterObject(new Item(), null)));
        // With mxtest_base empty, no match gives an empty list rather than null.
        assertEquals(List.of(), MxObjectSearch.getFilterObject(new Base(), theEQ));
    }

    @Test
    public void standardAttributesUsePrefixedColumns() throws Exception
    {
        // Index 9 lands in hpmxIndex and Group lands in hpmxGroup, and reading back maps hpmxGroup
        // to the Group attribute again.
        ourManager.addObject(item("s", 1, new Part(9, "p")));
        assertEquals("group-s\n", query("SELECT hpmxGroup FROM mxtest_pdm.mxtest_item"));
        assertEquals("9\n", query("SELECT hpmxIndex FROM mxtest_pdm.mxtest_part"));
        assertEquals("group-s", read("s").getGroup());
    }

    @Test
    public void vectorStringEncoding()
    {
        // The format is a <type> tag followed by &value for each element, so the vector [3, 7]
        // becomes <int>&3&7.
        Vector theInts = new Vector(List.of(3, 7));
        assertEquals("<int>&3&7", MxVectorString.vectorToString(int.class, theInts));
        assertArrayEquals(new int[] { 3, 7 }, MxVectorString.stringToIntArray("<int>&3&7"));
        assertArrayEquals(new long[] { 5L }, MxVectorString.stringToLongArray("<long>&5"));
        // A vector of MxString encodes to text that stringToStrArray parses back as a plain String
        // array.
        assertArrayEquals(new String[] { "x" },
            MxVectorString.stringToStrArray(MxVectorString.vectorToString(MxString.class,
                new Vector(List.of(new MxString("x"))))));
        // null marks each input that cannot be encoded or parsed: an empty vector, an element
        // class with no tag, an empty string, a tag other than the one asked for, a value that
        // does not parse, and an <int> tag given to the string parser.
        assertNull(MxVectorString.vectorToString(int.class, new Vector()));
        assertNull(MxVectorString.vectorToString(Object.class, theInts));
        assertNull(MxVectorString.stringToIntArray(""));
        assertNull(MxVectorString.stringToIntArray("<long>&3"));
        assertNull(MxVectorString.stringToLongArray("<long>&x"));
        assertNull(MxVectorString.stringToStrArray("<int>&a"));
    }
}
