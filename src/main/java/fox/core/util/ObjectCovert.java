/*
 * Converts between strings and simple value types. objectToStr turns a value into text and expands
 * float or double exponent notation into plain decimals. strToObject parses text into primitives
 * and wrappers, passes it through for CharSequence, and builds Date types from epoch milliseconds.
 * convert handles same-class values, SQL date types and byte[] or Byte[] directly, and otherwise
 * round-trips through objectToStr and strToObject.
 */
package fox.core.util;

import java.lang.reflect.Constructor;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;

public class ObjectCovert {

    /**
     * 将字符串对象值转换成对象实例为type的对象
     *
     * @param str        字符串对象值
     * @param targetType 要转换成的类型
     * @return targetType 类型的实例对象
     * @throws Exception
     */
    public static Object strToObject(String str, Class<?> targetType) throws Exception {
        // A null string gives null. For numeric, boolean and Date targets an empty string also
        // gives null instead of throwing.
        if (str == null)
            return null;
        Object res = null;
        if (byte.class == targetType || Byte.class == targetType) {
            if (str.length() > 0) {
                // valueOf throws NumberFormatException for text that is not numeric or out of
                // range, such as "300" for a byte.
                res = Byte.valueOf(str);
            }
        } else if (short.class == targetType || Short.class == targetType) {

            if (str.length() > 0) {
                res = Short.valueOf(str);
            }

        } else if (int.class == targetType || Integer.class == targetType) {

            if (str.length() > 0) {
                res = Integer.valueOf(str);
            }
        } else if (long.class == targetType || Long.class == targetType) {

            if (str.length() > 0) {
                res = Long.valueOf(str);
            }
        } else if (float.class == targetType || Float.class == targetType) {

            if (str.length() > 0) {
                res = Float.valueOf(str);
            }

        } else if (double.class == targetType || Double.class == targetType) {

            if (str.length() > 0) {
                res = Double.valueOf(str);
            }
        } else if (char.class == targetType || Character.class == targetType) {

            // Takes the first character only, so "abc" gives 'a'. An empty string throws
            // StringIndexOutOfBoundsException.
            res = str.charAt(0);
        } else if (boolean.class == targetType || Boolean.class == targetType) {
            if (str.length() > 0) {
                // Only "true", in any case, gives true. Any other non-empty text gives false.
                res = Boolean.parseBoolean(str);
            }
        } else if (CharSequence.class.isAssignableFrom(targetType)) {
            // The String itself is returned for every CharSequence target type.
            res = str;
        } else if (Date.class.isAssignableFrom(targetType)) {// 是日期类型
            if (str.length() > 0) {
                try {
                    // The text must be epoch milliseconds, and targetType needs a public
                    // constructor taking a long, which java.util.Date, java.sql.Date, Timestamp
                    // and Time have. Any failure is wrapped in a RuntimeException. For example,
                    // "0" gives a Date at the epoch.
                    long time = Long.valueOf(str);
                    Constructor<?> constructor = targetType.getConstructor(long.class);
                    res = constructor.newInstance(time);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        } else {
            // For other types the text is ignored and a new instance is built with the no-argument
            // constructor.
            res = targetType.newInstance();
        }

        return res;
    }

    /**
     * 将某种类型实例的值转换成字符串
     *
     * @param value 类型实例
     * @return 字符串类型的对象值
     * @throws Exception
     */
    public static String objectToStr(Object value) throws Exception {
        if (value == null)
            return null;
        String res;
        // getClass returns the boxed class, so the wrapper comparisons are what match. Every
        // branch uses toString, and only float and double are post-processed.
        Class<?> targetType = value.getClass();
        if (byte.class == targetType || Byte.class == targetType) {
            res = value.toString();
        } else if (short.class == targetType || Short.class == targetType) {
            res = value.toString();

        } else if (int.class == targetType || Integer.class == targetType) {
            res = value.toString();
        } else if (long.class == targetType || Long.class == targetType) {
            res = value.toString();
        } else if (float.class == targetType || Float.class == targetType) {
            String text = value.toString();
            // Java prints large or small floats with an exponent. For example, 1e10f prints as
            // "1.0E10" and becomes "10000000000".
            res = converExponentFormatStr(text);
        } else if (double.class == targetType || Double.class == targetType) {
            String text = value.toString();
            res = converExponentFormatStr(text);
        } else if (char.class == targetType || Character.class == targetType) {
            res = value.toString();
        } else if (boolean.class == targetType || Boolean.class == targetType) {

            res = value.toString();
        } else if (CharSequence.class.isAssignableFrom(targetType)) {
            res = value.toString();
        } else {
            res = value.toString();
        }
        return res;
    }

    /**
     * 将指数形式的字符串转换字符串的小数表示形式
     * @param number 指数形式的字符串
     * @return 如果number中包含e或者E则将其转换成小数字符串表示形式并返回，否则返回number
     */
    private static String converExponentFormatStr(String number){
        // Expects Java's exponent form "d.dddE±n". Traces: "1.2345E3" has mantissa "1" and
        // fraction "2345", and exponent 3 < 4 gives "1234.5". "1.5E10" appends nine zeros to "15",
        // giving "15000000000". "1.5E-5" gives "0." plus four zeros plus "15", which is
        // "0.000015".
        String res = number;
        // A fixed locale keeps the search for 'E' independent of the default locale.
        int index = number.toUpperCase(Locale.CHINA).indexOf('E');
        if(index!=-1){
            // parseInt accepts a leading minus, so "E-5" yields -5.
            int exponent = Integer.parseInt(number.substring(index+1));
            int dotIndex = number.indexOf('.');
            // The mantissa is expected to contain a dot, as Java's exponent output does.
            String intPart =number.substring(0,dotIndex);

            String dotPart = "";
            if(dotIndex!=-1){
                dotPart = number.substring(dotIndex+1,index);
            }
            StringBuilder sb = new StringBuilder();
            if(exponent>0){
                sb.append(intPart);
                int size = dotPart.length();
                // The exponent equals the number of fraction digits: "1.25E2" becomes "125".
                if(exponent==size){
                    sb.append(dotPart);
                }else if(exponent<size){//把小数点后面的一些数字移动到整数部分
                    String  numPart =  dotPart.substring(0,exponent);
                    sb.append(numPart).append(".");
                    String decPart = dotPart.substring(exponent);
                    sb.append(decPart);
                }else{//小数和后面的0都移动到整数
                    sb.append(dotPart);
                    for(int i = 0;i<exponent-size;i++){
                        sb.append("0");
                    }
                }
            }else{
                //处理形如：‘1E-01’类型的字符串
                if(intPart.startsWith("-")){
                    // The sign is moved to the output so that size counts digits only. For
                    // example, "-1.5E-3" becomes "-0.0015".
                    sb.append("-");
                    intPart = intPart.substring(1);
                }
                int size = intPart.length();
                exponent = exponent * -1;
                if(exponent==size){
                    sb.append(intPart).append(dotPart);
                }else if(exponent<size){
                    int splitIndex = size-exponent;
                    sb.append(intPart.substring(0,splitIndex))//获得整数部分中在小数点前面的数字
                            .append(".")//插入小数点
                            .append(intPart.substring(splitIndex))//获得整数部分中在小数点后面的数字，加到整数后面
                            .append(dotPart);//加上原小数部分
                }else{
                    sb.append("0.");
                    for(int i = 0;i<exponent-size;i++){
                        sb.append("0");
                    }
                    sb.append(intPart).append(dotPart);
                }
            }
            res =sb.toString();
        }
        return res;
    }

    /**
     * 判断对象是否是基础类型及其包装类
     *
     * @param obj 要判断的对象
     * @return 如果是基础类型及其包装类则返回true，否则返回false
     */
    public static boolean isBaseType(Object obj) {
        // Null counts as a base type. Boxed numbers, Character, Boolean, every CharSequence and
        // every Date subclass return true. Any other class returns false.
        if (obj == null) {
            return true;
        }
        Class<?> clazz = obj.getClass();
        if (clazz.isPrimitive()) {
            return true;
        }

        if (clazz == Byte.class || clazz == byte.class) {
            return true;
        }
        if (clazz == Short.class || clazz == short.class) {
            return true;
        }
        if (clazz == Integer.class || clazz == int.class) {
            return true;
        }
        if (clazz == Long.class || clazz == long.class) {
            return true;
        }
        if (clazz == Float.class || clazz == float.class) {
            return true;
        }
        if (clazz == Double.class || clazz == double.class) {
            return true;
        }
        if (clazz == Character.class || clazz == char.class) {
            return true;
        }
        if (CharSequence.class.isAssignableFrom(clazz)) {
            return true;
        }

        if (Date.class.isAssignableFrom(clazz)) {
            return true;
        }
        if (clazz == Boolean.class) {
            return true;
        }

        return false;
    }

    /**
     * 类型转换 SQL 运算
     *
     * @param value        要转换的值
     * @param expectedType 期望的类型
     * @return 转换后的对象
     * @throws Exception
     */
    public static Object convert(Object value, Class<?> expectedType) throws Exception {
        // A value of exactly the expected class is returned as the same object. SQL date values
        // become a java.util.Date with the same milliseconds.
        if (value == null) {
            return value;
        }
        Class<?> valueClass = value.getClass();
        if (valueClass == expectedType) {
            return value;
        } else if (valueClass == java.sql.Date.class && expectedType == Date.class) {
            java.sql.Date date = (java.sql.Date) value;
            return new Date(date.getTime());
        } else if (valueClass == Timestamp.class && expectedType == Date.class) {
            Timestamp date = (Timestamp) value;
            return new Date(date.getTime());
        } else if (valueClass == Time.class && expectedType == Date.class) {
            Time date = (Time) value;
            return new Date(date.getTime());
        } else if (byte[].class == expectedType) {
            // Copies element by element between byte[] and Byte[]. A null element in a Byte[]
            // throws NullPointerException on unboxing, and any other value class throws
            // ClassCastException at the cast.
            if (Byte[].class == valueClass) {
                Byte[] buffer = (Byte[]) value;
                byte[] bytes = new byte[buffer.length];
                for (int i = 0; i < buffer.length; i++) {
                    bytes[i] = buffer[i];
                }
                return bytes;
            }
            return (byte[]) value;
        } else if (Byte[].class == expectedType) {
            if (byte[].class == valueClass) {
                byte[] buffer = (byte[]) value;
                Byte[] bytes = new Byte[buffer.length];
                for (int i = 0; i < buffer.length; i++) {
                    bytes[i] = buffer[i];
                }
                return bytes;
            }
            return (Byte[]) value;
        } else {
            // Falls back to a text round trip. Integer 5 to Long gives "5" and then 5L. Double
            // 1.0E10 to String gives "10000000000". Double 2.5 to Integer throws
            // NumberFormatException.
            String text = objectToStr(value);
            Object res = strToObject(text, expectedType);
            return res;
        }
    }


}
