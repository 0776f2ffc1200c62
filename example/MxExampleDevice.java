/*
 * Defines a persistent device with a name, a GUID and a list of aliases, and a main that runs one
 * device through the persistence manager. The device is added, read back into a second object that
 * carries only its Name, given a third alias, then listed, searched for with a filter and deleted.
 * Every step goes through the one manager instance, and closeRepository is called only after the
 * last of them.
 */
import com.hp.mx.object.MxGUID;
import com.hp.mx.object.MxObject;
import com.hp.mx.repositorymanager.MxObjectSearch;
import com.hp.mx.repositorymanager.MxPersistentDataManager;
import com.hp.mx.repositorymanager.MxPersistentDataManagerIfc;
import com.hp.mx.toolmanager.filter.MxFilterOperator_t;
import com.hp.mx.toolmanager.filter.MxNameValueOperator;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An example of the persistence layer: a persistent class of the caller's own, stored in the
 * table mxexample_device, and a main that adds, reads, modifies, lists, searches and deletes one.
 */
public class MxExampleDevice implements MxObject
{
    private String myName;
    private MxGUID myGUID;
    /**
     * Starts as an empty array, so a device whose aliases were never set prints [] and not null.
     */
    private String[] myAliases = {};

    public String getApplicationName() { return APPLICATION_NAME; }
    /**
     * This category string is the table the device is stored in.
     */
    public String getCategoryName() { return "mxexample_device"; }
    /**
     * Name is the key, which is why setting the name alone is enough for the read at the start of
     * main.
     */
    public String getKeyName() { return "Name"; }
    /**
     * These three attribute names match the getter and setter pairs below.
     */
    public String[] getPersistentAttrs() { return new String[] { "Name", "GUID", "Aliases" }; }

    public String getName() { return myName; }
    public void setName(String name) { myName = name; }
    public MxGUID getGUID() { return myGUID; }
    public void setGUID(MxGUID guid) { myGUID = guid; }
    public String[] getAliases() { return myAliases; }
    public void setAliases(String[] aliases) { myAliases = aliases; }

    public String toString()
    {
        return myName + " " + myGUID + " " + Arrays.toString(myAliases);
    }

    public static void main(String[] args) throws Exception
    {
        MxPersistentDataManagerIfc theManager = MxPersistentDataManager.getInstance();

        MxExampleDevice theDevice = new MxExampleDevice();
        theDevice.setName("printer1");
        // The GUID comes from a random UUID, so each run adds the device under a new GUID.
        theDevice.setGUID(new MxGUID(UUID.randomUUID().toString()));
        theDevice.setAliases(new String[] { "printer", "lp1" });
        theManager.addObject(theDevice);
        System.out.println("Added:    " + theDevice);

        // This fresh object carries only the key, so what it prints after readObject is what the
        // manager returned.
        MxExampleDevice theRead = new MxExampleDevice();
        theRead.setName("printer1");
        theManager.readObject(theRead);
        System.out.println("Read:     " + theRead);

        theRead.setAliases(new String[] { "printer", "lp1", "lp2" });
        theManager.modifyObject(theRead);
        // An empty device carries no key, so here it stands only for its class.
        System.out.println("Modified: " + theManager.getObjectList(new MxExampleDevice()));
        System.out.println("Listed:   "
            + Arrays.toString(theManager.listObjects(new MxExampleDevice())));

        // The single term is nested in two lists. "printer1" includes "print", so the device added
        // above matches the filter.
        List theFilter = List.of(List.of(new MxNameValueOperator("Name", "print",
            MxFilterOperator_t.OPERATOR_INCLUDES)));
        System.out.println("Found:    "
            + MxObjectSearch.getFilterObject(new MxExampleDevice(), theFilter));

        // theRead has the same key as theDevice, so the listing that follows is taken after the
        // delete.
        theManager.deleteObject(theRead);
        System.out.println("Deleted:  "
            + Arrays.toString(theManager.listObjects(new MxExampleDevice())));
        theManager.closeRepository();
    }
}
