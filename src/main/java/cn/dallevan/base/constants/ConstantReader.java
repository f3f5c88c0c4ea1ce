/*
 * Reads the constants a class declares, finding the class by name through reflection.
 * getConstantValues collects the distinct Integer values of its fields, while checkUniqueValues
 * throws DuplicateKeyException when two fields hold the same Integer. Neither caches the class:
 * each call runs Class.forName again with the className given to the constructor.
 */
package cn.dallevan.base.constants;

import cn.dallevan.base.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConstantReader {

    protected String className;

    public ConstantReader(String className){
        this.className = className;
    }

    /**
     * A class with no fields or that cannot be loaded gives Collections.EMPTY_SET, which is
     * immutable, so callers must not add to the result.
     */
    public Set<Integer> getConstantValues(){
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null || fields.length == 0){
                return Collections.EMPTY_SET;
            }
            // The HashSet drops repeats, so fields A=5 and B=5 give a single 5, and it keeps no
            // field order.
            Set<Integer> uniqueSet = new HashSet<Integer>();
            Object val;
            for (Field field : fields){
                val = ReflectionUtils.getFieldValue(null, field);
                // An int field is boxed to Integer when read, so it passes; long, String and null
                // values are skipped.
                if (val != null && val instanceof Integer){
                    uniqueSet.add((Integer) val);
                }
            }
            return uniqueSet;

        } catch (ClassNotFoundException e) {
            // A missing class only prints its stack trace, so the caller gets the same empty set
            // as for a class with no Integer constants.
            e.printStackTrace();
        }
        return Collections.EMPTY_SET;
    }

    /**
     * 检查ID唯一性
     * @throws DuplicateKeyException
     */
    public void checkUniqueValues() throws DuplicateKeyException{
        Class<?> clazz;
        boolean isUnique = true;
        String sameFieldName1 = null, sameFieldName2 = null;
        try {
            clazz = Class.forName(className);
            Field[] fields = clazz.getDeclaredFields();
            if (fields == null || fields.length == 0){
                return;
            }
            // Maps each Integer value to the name of the first field that held it, so a later
            // clash can name both fields.
            Map<Object, String> uniqueSet = new HashMap<Object, String>();
            Object val;
            for (Field field : fields){
                field.setAccessible(true);
                // Reading an instance field with a null target fails; the Throwable is caught and
                // the field skipped as null.
                try{
                    val = field.get(null);
                }catch (Throwable e){
                    val = null;
                }
                String curFieldName = field.getName();
                if (val instanceof Integer){
                    String existFieldName = uniqueSet.get(val);
                    // For A=1, B=2, C=1 the map holds 1→A when C is read, so A and C are recorded
                    // and the loop stops; later clashes go unreported.
                    if (existFieldName != null){
                        sameFieldName1 = existFieldName;
                        sameFieldName2 = curFieldName;
                        isUnique = false;
                        break;
                    }
                    uniqueSet.put(val, curFieldName);
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // A class that cannot be loaded was not checked, so this does not return as if it were.
            throw new IllegalArgumentException(e);
        }
        // The message reads like "Name.Key出现重复, A = C".
        if (!isUnique && sameFieldName1 != null && sameFieldName2 != null){
            throw new DuplicateKeyException(this.className + ".Key出现重复, " + sameFieldName1 + " = " + sameFieldName2);
        }
    }
}
