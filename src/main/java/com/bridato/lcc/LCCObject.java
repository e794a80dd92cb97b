package com.bridato.lcc;

import com.bridato.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.Vector;

public class LCCObject
{
    protected String _namespace;

    private Hashtable _otherAttributes = new Hashtable();

    private Vector _skippedXml;

    protected String _className;

    public LCCObject()
    {

    }

    /**
     * Stores a property. If the name exists already, its values are collected
     * in a Vector.
     * 
     * @param name
     * @param value
     */
    public void setProperty(String name, Object value)
    {

        // Setting a name again turns its value into a Vector: setting "a" to 1 then 2 stores [1,
        // 2], and a third set appends.
        if (_otherAttributes.containsKey(name))
        {
            Object aux = _otherAttributes.get(name);
            Vector v;
            // A first value that is itself a Vector is treated as an already collected list and
            // appended to directly.
            if (!(aux instanceof Vector))
            {
                v = new Vector();
                v.addElement(aux);
                _otherAttributes.put(name, v);
            }
            else
            {
                v = (Vector) aux;
            }
            v.addElement(value);
        }
        else
        {
            // Hashtable rejects null, so a null name or value throws NullPointerException.
            _otherAttributes.put(name, value);
        }

    }

    public Object getProperty(String name)
    {
        return _otherAttributes.get(name);
    }

    public Hashtable getOtherAttributes()
    {
        // Returns the live table, not a copy.
        return _otherAttributes;
    }

    public void addSkippedXml(String subXml)
    {
        // getSkippedXml returns null until the first call here.
        if (_skippedXml == null)
        {
            _skippedXml = new Vector();
        }
        _skippedXml.addElement(subXml);
    }

    public Vector/** < String > */
    getSkippedXml()
    {
        return _skippedXml;
    }

    public void getPropertyInfo(String index, PropertyInfo p)
    {
    }

    public String[] getNames()
    {
        return NAMES;
    }

    final private static String[] NAMES =
    { };

    public String getNamespace()
    {
        return _namespace;
    }

    public String getClassName()
    {
        return _className;
    }

}
