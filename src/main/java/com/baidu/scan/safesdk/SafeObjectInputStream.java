/*
 * Limits Java deserialization with ObjectInputFilter rules: a fixed list of denied class patterns,
 * an optional global rule from ConfigManager, and a final !* that rejects every class not allowed
 * earlier. The static initializer builds DEFAULT_RULE from these once. Each readObject overload
 * installs a filter on this stream and then calls ObjectInputStream.readObject. Two overloads let
 * listed classes through ConfigFilter ahead of DEFAULT_RULE, and the third merges a caller pattern
 * string with the deny list in formatRule.
 */
package com.baidu.scan.safesdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * 安全反序列化类
 * 安全反序列化数据流，限制允许反序列化的类即白名单，白名单在类的参数中设置
 */
public class SafeObjectInputStream extends ObjectInputStream {
    private Set<Class<?>> whitelist;
    /**
     * A leading ! marks each pattern as rejected, and a trailing .** covers a package and its
     * subpackages, in the JDK filter pattern syntax.
     */
    private static final String DISABLE_RULE = "!org.apache.commons.collections.functors.**"
            + ";!org.apache.commons.collections4.functors.**"
            + ";!org.codehaus.groovy.runtime.ConvertedClosure"
            + ";!org.codehaus.groovy.runtime.MethodClosure"
            + ";!org.codehaus.groovy.runtime.ConversionHandler"
            + ";!org.springframework.transaction.support.AbstractPlatformTransactionManager"
            + ";!org.springframework.beans.factory.ObjectFactory"
            + ";!com.sun.org.apache.xalan.internal.xsltc.trax.TemplatesImpl"
            + ";!org.apache.commons.fileupload.**"
            + ";!org.apache.commons.beanutils.**"
            + ";!java.rmi.activation.**"
            + ";!java.rmi.server.UnicastRemoteObject"
            + ";!java.rmi.server.RemoteObjectInvocationHandler"
            + ";!java.rmi.server.RemoteObject"
            + ";!sun.rmi.server.**"
            + ";!javassist.**";

    private static String GLOBAL_RULE = ConfigManager.getSerialFilter();
    private static String DEFAULT_RULE;
 
    static {
        if(GLOBAL_RULE != null && !GLOBAL_RULE.isEmpty()){
            // JDK filters apply the first pattern that matches, so the global rule cannot override
            // the deny list placed ahead of it, and the !* at the end rejects whatever neither one
            // names.
            DEFAULT_RULE = DISABLE_RULE + ";" + GLOBAL_RULE + ";!*";
        }else {
            DEFAULT_RULE = DISABLE_RULE + ";!*";
        }
    }
    
    /**
     * 判断当前Java版本是否为高版本，只有高版本才能启用ObjectInputFilter
     *
     * @return boolean
     */
    private static boolean isHighVersion() {
    	String verStr = System.getProperty("java.version");
        String[] versionparts = verStr.split("_");  
        if(versionparts.length <= 1){
        	return false;
        }
        try {
        	int num = Integer.parseInt(versionparts[versionparts.length-1]);
            return (verStr.startsWith("1.8") && num >= 121) || (verStr.startsWith("1.7") && num >= 131);
        } catch (NumberFormatException e) {
			return false;
		}
    }

    public SafeObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * 根据用户定义的可反序列类的数组进行安全反序列化
     *
     * @param classes 可反序列化的类的数组，如果为null，则只使用全局配置的类的白名单
     * @return 从输入流读取的对象
     * @throws IOException            当反序列化错误时抛出此异常
     * @throws ClassNotFoundException 当反序列化类不存在时抛出此异常
     */
    public Object readObject(Class<?>... classes) throws IOException, ClassNotFoundException {
        if (classes != null) {
            // Class objects match by identity in ConfigFilter, so only these exact classes pass,
            // not their subclasses.
            whitelist = new HashSet<Class<?>>(Arrays.asList(classes));
        }
        setObjectInputFilter(new ConfigFilter());
        return super.readObject();
    }

    /**
     * 根据用户定义的可反序列类的白名单进行安全反序列化
     *
     * @param whitelist 可反序列化的类的白名单，如果为null，则只使用全局配置的类的白名单
     * @return 从输入流读取的对象
     * @throws IOException            当反序列化错误时抛出此异常
     * @throws ClassNotFoundException 当反序列化类不存在或不允许反序列化时抛出此异常
     */
    public Object readObject(String[] whitelist) throws ClassNotFoundException, IOException {
        this.whitelist = new HashSet<Class<?>>();
        if (whitelist != null) {
            for (String className : whitelist) {
                // Class.forName resolves each name before anything is read, so an unknown name
                // throws ClassNotFoundException before any object is read.
                this.whitelist.add(Class.forName(className));
            }
        }
        setObjectInputFilter(new ConfigFilter());
        return super.readObject();
    }

    /**
     * 根据用户定义过滤规则恢复反序列化
     *
     * @param rule 反序列化过滤规则，如果为null，则只使用全局配置的类的黑名单
     * @return 从输入流读取的对象
     * @throws IOException            当反序列化错误时抛出此异常
     * @throws ClassNotFoundException 当反序列化类不存在或不允许反序列化时抛出此异常
     */
    public Object readObject(String rule) throws IOException, ClassNotFoundException {
        setObjectInputFilter(ObjectInputFilter.Config.createFilter(formatRule(rule)));
        return super.readObject();
    }

    /**
     * 格式化过滤规则字符串，将默认规则插入到用户定义的第一条含通配符的规则之前（没有通配符时放在末尾），
     * 并在其后添加全局配置的过滤规则，最后拒绝其余所有类
     * 例如：默认规则为A;B
     * 全局配置为C;D
     * 用户定义为：E;F
     * 则最终生效规则：E;F;A;B;C;D;!*
     *
     * @param rule 用户定义的规则
     * @return 最终应用的规则
     */
    private String formatRule(String rule) {
        if (rule == null || rule.isEmpty()) {
            return DEFAULT_RULE;
        }
        StringBuilder sb = new StringBuilder();
        String[] ruleParts = rule.split(";");
        int i = 0;
        while (i < ruleParts.length) {//优先级高的在前面
            // For "E;F;a.*;G", parts E and F are copied with their separators, which gives "E;F;"
            // of length 4; at "a.*" the rest of the original string, "a.*;G", goes after the deny
            // list, so only exact caller names come before that list.
            if (!ruleParts[i].contains("*")) {
                sb.append(ruleParts[i]).append(';');
                ++i;
            } else {
                // Index sb.length() lines up with the original string because each part copied so
                // far was followed by exactly one ';'.
                String remain = rule.substring(sb.length());
                sb.append(DISABLE_RULE).append(';').append(remain);
                break;
            }
        }
        // With no wildcard part, every caller pattern precedes the deny list: "E;F" becomes "E;F;"
        // followed by the deny list.
        if (i == ruleParts.length) {//没有通配符
            sb.append(DISABLE_RULE);
        }

        if (GLOBAL_RULE != null && !GLOBAL_RULE.isEmpty()) {
            sb.append(";").append(GLOBAL_RULE);
        }
        sb.append(";!*");
        return sb.toString();
    }

    class ConfigFilter implements ObjectInputFilter {
        ObjectInputFilter filter = ObjectInputFilter.Config.createFilter(DEFAULT_RULE);

        @Override
        public Status checkInput(FilterInfo filterInfo) {
            // The JDK calls the filter with no class for array length, depth and reference checks;
            // returning UNDECIDED does not reject these.
            if (filterInfo.serialClass() == null) {
                return ObjectInputFilter.Status.UNDECIDED;
            }
            // whitelist is the outer stream's field and is read at each check, so listed classes
            // pass even when the deny list names them.
            if (whitelist != null && whitelist.contains(filterInfo.serialClass())) {
                return ObjectInputFilter.Status.ALLOWED;
            }
            return filter.checkInput(filterInfo);
        }
    }
}
