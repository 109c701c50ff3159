/*
 * Orders entry names alphabetically without regard to case, so directories, which carry a trailing
 * "/", sort together with files.
 */
package com.veldavio.widget;

import java.util.Comparator;

class IgnoreCaseComparator implements Comparator
{
    final FileChooser owner;
    
    IgnoreCaseComparator(FileChooser owner)
    {
        this.owner = owner;
    }
    
    public int compareNames(String name1, String name2)
    {
        return name1.compareToIgnoreCase(name2);
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        return this.compareNames((String)object1, (String)object2); 
    }


}
