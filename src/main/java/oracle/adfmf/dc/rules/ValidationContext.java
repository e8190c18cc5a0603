package oracle.adfmf.dc.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.event.FrameworkPropertyChangeListener;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.BatchValidationException;
import oracle.adfmf.framework.exception.ValidationException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.util.Utility;

/**
 * Provides a persistent data storage to support runtime validation.
 * <h3>Scope</h3> Consumers obtain the instance from {@link EmbeddedFeatureContext#getValidationScope()}.
 * It contains one entry for each of the invalid, unset and valid lists.
 * These are accessed by the EL expressions {@link ValidationContext#INVALID_LIST_EL},
 * {@link ValidationContext#UNSET_LIST_EL} and {@link ValidationContext#VALID_LIST_EL}.
 * <br>
 * <h3>Population of validationScope.invalidList</h3> Contains a map of fully qualified
 * input id's and corresponding invalid messages of the validation errors. This list does
 * NOT contain items that are currently valid or unset.
 * <h3>Population of validationScope.unsetList</h3> For fields that have not been set
 * and are neither valid nor invalid.
 * <h3>Population of validationScope.validList</h3> For all fields currently valid.
 */
public class ValidationContext extends HashMap
{
    private static final long serialVersionUID = -8853508252640358029L;
    public static final String VALIDATIONCONTEXT_SCOPE_NAME = "validationScope";

    private static final String INVALID_LIST_NAME = "invalidList";
    private static final String UNSET_LIST_NAME = "unsetList";
    private static final String VALID_LIST_NAME = "validList";
    /**
     * The fully qualified names are not referenced elsewhere in this class; the EL constants below
     * build the same paths inline.
     */
    private static final String INVALID_LIST_FQN = VALIDATIONCONTEXT_SCOPE_NAME+'.'+INVALID_LIST_NAME;
    private static final String UNSET_LIST_FQN = VALIDATIONCONTEXT_SCOPE_NAME+'.'+UNSET_LIST_NAME;
    private static final String VALID_LIST_FQN = VALIDATIONCONTEXT_SCOPE_NAME+'.'+VALID_LIST_NAME;

    public static final String INVALID_LIST_EL = "#{"+ValidationContext.VALIDATIONCONTEXT_SCOPE_NAME
                                                 + "."+ValidationContext.INVALID_LIST_NAME +"}";
    public static final String UNSET_LIST_EL = "#{"+ValidationContext.VALIDATIONCONTEXT_SCOPE_NAME
                                               + "."+ValidationContext.UNSET_LIST_NAME +"}";
    public static final String VALID_LIST_EL = "#{"+ValidationContext.VALIDATIONCONTEXT_SCOPE_NAME
                                               + "."+ValidationContext.VALID_LIST_NAME +"}";

    private ArrayList unsetList = new ArrayList();
    private HashMap invalidList = new HashMap();
    private ArrayList validList = new ArrayList();

    private final boolean readOnly;
    private final String id;
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Returns the instance of {@link ValidationContext} for the validation scope.
     * @deprecated call {@link EmbeddedFeatureContext#getValidationScope()}
     * @return the instance for the feature context.
     */
    @Deprecated
    public static ValidationContext getInstance()  { return EmbeddedFeatureContext.getInstance().getValidationScope(); }

    /**
     * Creates an updatable context.
     * @param id identifies the instance
     */
    public ValidationContext(String id) { this(id, false); }
    /**
     * Used to get the property change notification
     * @param id identifies the instance
     * @param readOnly disables updates.
     */
    public ValidationContext(String id, boolean readOnly)
    {
        this.id = id;
        this.readOnly = readOnly;
        // super.put is required because put is overridden to always throw; these three entries are
        // the only ones the map ever holds, and they alias the fields so EL reads see live
        // contents.
        super.put(INVALID_LIST_NAME, invalidList);
        super.put(UNSET_LIST_NAME, unsetList);
        super.put(VALID_LIST_NAME, validList);
        // Registers this instance under the scope name so framework listeners can observe it,
        // including read-only instances.
        FrameworkPropertyChangeListener.addFrameworkPropertyChangeListener(this,VALIDATIONCONTEXT_SCOPE_NAME);
    }

    /**
     * Adds a listener for both framework related property changes in the Validation Context
     * @param l listener
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    /**
     * Removes a listener
     * @param l listener
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener l)
    {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Updates are prohibited for the scope.
     * @param key irrelevant
     * @param value irrelevant
     * @return throws exception
     */
    @Override
    public Object put(Object key, Object value)
    {
        // Blocks every write through the Map interface, so EL cannot replace the lists; state
        // changes only via the addTo* methods.
        throw new UnsupportedOperationException();
    }

    /**
     * Walks the cause chain and returns the first batch or single validation exception; returns
     * null if the chain ends without one, which callers treat as nothing to record.
     */
    private static AdfException getValidationException(Throwable t)
    {
        if (t == null)
            return null;
        if (t instanceof BatchValidationException)
        {
            return ((BatchValidationException)t);
        }
        if (t instanceof ValidationException)
        {
            return ((ValidationException)t);
        }
        return getValidationException(t.getCause());
    }

    /**
     * Normalises either exception kind to a list of name/value pairs, severity as name and
     * localized message as value; batch members that are not ValidationException are skipped, so
     * the list may be empty.
     */
    private static ArrayList getExceptionList(AdfException ex)
    {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        List vLst;
        if (ex instanceof ValidationException)
        {
            vLst = new ArrayList(1);
            vLst.add(ex);
        }
        else
        {
            vLst = ((BatchValidationException)ex).getValidationExceptions();
        }
        for (Exception e:(List<Exception>)vLst)
        {
            if (!(e instanceof ValidationException))
                continue;
            ValidationException val = (ValidationException)e;
            NameValuePair nvp = new NameValuePair();
            nvp.setName(val.getSeverity());
            nvp.setValue(val.getLocalizedMessage());
            result.add(nvp);
        }
        return result;
    }

    /**
     * Adds an entry to the invalidList. Conversion to a list of {@link NameValuePair}
     * is done here automatically.
     * @param compoundKey is the namespace qualified id.
     * @param ex the exception that caused the condition.
     */
    public void addToInvalidList(String compoundKey, Exception ex)
    {
        // Keys that themselves point into the validation scope, such as "#{validationScope.x}",
        // are ignored so the scope never tracks its own entries.
        if (readOnly||isValidationScope(compoundKey))
        {
            return;
        }
        AdfException myEx = getValidationException(ex);
        // Exceptions with no validation cause in their chain leave all lists untouched, so a prior
        // state for the key stays as it was.
        if (myEx == null)
        {
            return;
        }
        updateLists(INVALID_LIST_NAME, compoundKey, ValidationContext.getExceptionList(myEx));
    }

    /**
     * Adds an entry to the validList
     * @param compoundKey is the namespace qualified id.
     */
    public void addToValidList(String compoundKey)
    {
        if (readOnly||isValidationScope(compoundKey))
        {
            return;
        }
        updateLists(VALID_LIST_NAME, compoundKey, null);
    }

    /**
     * Will only work if the id is not already in the validList or invalidList.
     * @param compoundKey is the namespace qualified id.
     */
    public void addToUnsetList(String compoundKey)
    {
        if (readOnly||isValidationScope(compoundKey))
        {
            return;
        }
        // A key already judged valid or invalid is never demoted back to unset.
        if (validListContains(compoundKey)||invalidListContains(compoundKey))
        {
            return;
        }
        updateLists(UNSET_LIST_NAME, compoundKey, null);
    }

    /**
     * Moves a key into exactly one of the three lists: it is removed from the others and added to
     * the named one, firing a change event only for lists that actually changed. An invalid key
     * with a new message fires twice, once for removal and once for the put.
     */
    private void updateLists(String listName, String compoundKey, Object val)
    {
        if (invalidList.containsKey(compoundKey))
        {
            invalidList.remove(compoundKey);
            propertyChangeSupport.firePropertyChange(INVALID_LIST_NAME,null,invalidList);
        }
        // compareTo == 0 acts as equality; listName is one of the three constants, so at most one
        // branch adds.
        if (INVALID_LIST_NAME.compareTo(listName) == 0 )
        {
            invalidList.put(compoundKey, val);
            propertyChangeSupport.firePropertyChange(INVALID_LIST_NAME,null,invalidList);
        }
        if (UNSET_LIST_NAME.compareTo(listName) == 0 )
        {
            if (!unsetList.contains(compoundKey))
            {
                unsetList.add(compoundKey);
                propertyChangeSupport.firePropertyChange(UNSET_LIST_NAME,null,unsetList);

            }
        }
        else
        {
            if (unsetList.contains(compoundKey))
            {
                unsetList.remove(compoundKey);
                propertyChangeSupport.firePropertyChange(UNSET_LIST_NAME,null,unsetList);
            }
        }
        if (VALID_LIST_NAME.compareTo(listName) == 0 )
        {
            if (!validList.contains(compoundKey))
            {
                validList.add(compoundKey);
                propertyChangeSupport.firePropertyChange(VALID_LIST_NAME,null,validList);
            }
        }
        else
        {
            if (validList.contains(compoundKey))
            {
                validList.remove(compoundKey);
                propertyChangeSupport.firePropertyChange(VALID_LIST_NAME,null,validList);
            }
        }
    }
    /**
     * @return the unsetList
     */
    public ArrayList getUnsetList()
    {
        return unsetList;
    }

    /**
     * @return the validList
     */
    public ArrayList getValidList()
    {
        return validList;
    }

    /**
     * @return the invalidList
     */
    public HashMap getInvalidList()
    {
        return invalidList;
    }

    public boolean unsetListContains(String fullyQualifiedName)
    {
        return unsetList.contains(fullyQualifiedName);
    }
    public boolean validListContains(String fullyQualifiedName)
    {
        return validList.contains(fullyQualifiedName);
    }
    public boolean invalidListContains(String fullyQualifiedName)
    {
        return invalidList.containsKey(fullyQualifiedName);
    }
    /**
     * Returns true for names whose characters from index 1 match "{validationScope." ignoring
     * case, e.g. "#{validationScope.invalidList}"; index 0 is skipped to allow the leading "#".
     */
    private static boolean isValidationScope(String name)
    {
        if (Utility.isEmpty(name))
        {
            return false;
        }

        final int START = 1;
        final String SEARCH_STRING = '{'+VALIDATIONCONTEXT_SCOPE_NAME+'.'; 
        final int LENGTH = SEARCH_STRING.length();
        // Requires at least one character after the prefix; a name of exactly "#{validationScope."
        // gives false, which also keeps substring in range.
        if (name.length() <= LENGTH+START)
        {
            return false;
        }

        if (name.substring(START, LENGTH + START).equalsIgnoreCase(SEARCH_STRING))
        {
            return true;
        }
        return false;
    }
    
}
