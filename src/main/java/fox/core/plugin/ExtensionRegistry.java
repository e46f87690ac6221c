/*
 * Builds an in-memory index of plugin extensions from XML asset files when constructed and serves
 * lookups by extension point name. The constructor reads the asset directory name from a string
 * resource. load then walks that directory, and parserFile streams each matching file through an
 * XmlPullParser, using a stack to assemble Extension objects and nested ConfigElement trees. Each
 * closed extension is appended to the ExtensionPoint keyed by its point attribute, so extensions
 * sharing a point accumulate across files in the order they are read. The map is filled once and
 * afterwards only read through getExtensionPoint.
 */
package fox.core.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import fox.core.R;
import fox.core.util.LogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <p>说明:</p>插件注册信息加载
 */
public class ExtensionRegistry {
    private Context context;
    /**
     * Keyed by each extension's point attribute; written only while the constructor runs.
     */
    private Map<String, IExtensionPoint> extensionPointMap = new HashMap<String, IExtensionPoint>();

    public ExtensionRegistry(Context context) {
        this.context = context;
        String metadataDir = context.getResources().getString(R.string.app_metadata_dir);
        // Loading runs synchronously inside the constructor, so asset I/O and XML parsing happen
        // on whichever thread creates the registry.
        load(metadataDir, extensionPointMap);
    }

    public IExtensionPoint getExtensionPoint(String pointName) {
        // Returns null for a point name that no loaded file declared.
        IExtensionPoint extensionPoint = extensionPointMap.get(pointName);
        return extensionPoint;
    }

    
    private void load(String metadataDir, Map<String, IExtensionPoint> extensionPointMap) {
        try {
            Resources res = context.getResources();
            AssetManager assetManager = res.getAssets();
            String[] srcFileNames = assetManager.list(metadataDir);

            for (int i = 0; i < srcFileNames.length; i++) {
                // A name must both start with "plugin" and end with ".xml" to be parsed; for
                // example pluginShare.xml is read, while share.xml or plugin.json are logged and
                // skipped.
                if (!srcFileNames[i].startsWith("plugin") || !srcFileNames[i].endsWith(".xml")) {
                    LogHelper.err(ExtensionRegistry.class, "文件名[" + srcFileNames[i] + "]格式错误");
                    continue;
                }

                String fileName = metadataDir + "/" + srcFileNames[i];
                InputStream in = null;
                // Each file has its own try block, so a failure while opening or parsing one file
                // is logged and the loop moves on to the next file.
                try {
                    in = assetManager.open(fileName);
                    // Extensions closed before a parse error in this file stay in the map, because
                    // parserFile writes into it as it goes.
                    parserFile(in, "UTF-8", extensionPointMap);

                } catch (Exception e) {
                    LogHelper.err(ExtensionRegistry.class, e.getMessage());
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }

            }

        } catch (Exception e) {
            LogHelper.err(ExtensionRegistry.class, e.getMessage());
        }
    }


    private void parserFile(InputStream input, String encoding, Map<String, IExtensionPoint> extensionPointMap) {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name, so a prefixed tag is
            // still compared by its local part.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(input, encoding);

            int eventType = parser.getEventType();
            // Input that does not start at START_DOCUMENT is rejected; the exception is caught
            // below and only logged.
            if (eventType != XmlPullParser.START_DOCUMENT) {
                throw new Exception("Not starting with 'start_document'");
            }

            // The stack mirrors the path of open elements; each node holds a map key or tag name
            // together with the object being built.
            Stack<StackNode> stack = new Stack<StackNode>();
            eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // A plugin start tag creates and pushes nothing, so any later pop that
                        // expects a parent sees only what lies beneath it.
                        if ("plugin".equals(tagName)) {

                        } else if ("extension".equals(tagName)) {
                            Extension extension = new Extension();
                            String point = "";
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                // The point attribute is matched case-insensitively and is also
                                // kept as an ordinary attribute; if it is absent, point keeps its
                                // initial value and all such extensions share that one map key.
                                if ("point".equalsIgnoreCase(key)) {
                                    point = value;
                                }
                                extension.setAttribute(key, value);
                            }
                            StackNode node = new StackNode();
                            node.name = point;
                            node.obj = extension;
                            stack.push(node);

                        } else {
                            // Any other tag becomes a ConfigElement named after the tag, with all
                            // of its attributes copied.
                            int count = parser.getAttributeCount();
                            ConfigElement configElement = new ConfigElement();
                            configElement.setName(tagName);
                            for (int i = 0; i < count; i++) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                configElement.setAttribute(key, value);
                            }

                            StackNode node = new StackNode();
                            node.name = tagName;
                            node.obj = configElement;
                            stack.push(node);

                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Each TEXT event replaces the previous text, so an element keeps the last
                        // run of character data seen while it was on top of the stack.
                        if (!stack.isEmpty()) {
                            StackNode node = stack.peek();
                            if (node.obj instanceof IConfigElement) {
                                ConfigElement subElement = (ConfigElement) node.obj;
                                subElement.setText(parser.getText());
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        // The plugins end tag is skipped and pops nothing.
                        if ("plugins".equals(tagName)) {

                        } else {
                            if ("extension".equals(tagName)) {
                                StackNode node = stack.pop();
                                Extension extension = (Extension) node.obj;
                                // An extension point is created on the first extension closed for
                                // its key; later extensions with that key, from this or any later
                                // file, are appended to it.
                                ExtensionPoint extensionPoint = (ExtensionPoint) extensionPointMap.get(node.name);
                                if (extensionPoint == null) {
                                    extensionPoint = new ExtensionPoint();
                                    extensionPointMap.put(node.name, extensionPoint);
                                }
                                extensionPoint.addExtension(extension);

                            } else {
                                // 标签嵌套(树)
                                if (!stack.isEmpty()) {
                                    // On a closing tag, its node is popped and attached to
                                    // whatever is now on top: an Extension takes it as a config
                                    // element, a ConfigElement takes it as a child under the tag
                                    // name.
                                    StackNode node = stack.pop();
                                    // If the popped node was the only one left, peek throws
                                    // EmptyStackException; the outer catch logs it and parsing of
                                    // this file stops.
                                    StackNode parent = stack.peek();
                                    if (parent.obj instanceof Extension) {
                                        Extension extension = (Extension) parent.obj;
                                        ConfigElement configElement = (ConfigElement) node.obj;
                                        extension.addConfigElement(configElement);
                                    } else if (parent.obj instanceof IConfigElement) {
                                        ConfigElement parentElement = (ConfigElement) parent.obj;
                                        ConfigElement subElement = (ConfigElement) node.obj;
                                        parentElement.addChildren(node.name, subElement);
                                    }

                                }
                            }
                            /*
                             * 标签闭合时, 把当前标签放入到父标签中
                             */


                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            LogHelper.err(ExtensionRegistry.class, e.getMessage());
        }
    }


    private class StackNode {
        public String name;
        public Object obj;
    }

    private class Extension implements IExtension {
        private Map<String, String> attributes = new HashMap<String, String>();
        private List<IConfigElement> children = new ArrayList<IConfigElement>();

        @Override
        public IConfigElement[] getConfigElements() {
            // toArray with a zero-length array returns a fresh array, so callers cannot change the
            // internal list through it.
            IConfigElement[] list = new IConfigElement[0];
            return children.toArray(list);
        }

        public void addConfigElement(IConfigElement configElement) {
            children.add(configElement);
        }

        @Override
        public String getAttribute(String key) {
            String value = attributes.get(key);
            return value;
        }

        public void setAttribute(String key, String value) {
            attributes.put(key, value);
        }

    }

    private class ConfigElement implements IConfigElement {
        private String name;
        private String text;
        private Map<String, String> attributes = new HashMap<String, String>();
        /**
         * Children are grouped by tag name, each list in the order its elements were closed.
         */
        private Map<String, List<IConfigElement>> childrenMap = new HashMap<String, List<IConfigElement>>();

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getAttribute(String key) {
            String value = attributes.get(key);
            return value;
        }

        public void setAttribute(String key, String value) {
            attributes.put(key, value);
        }

        @Override
        public IConfigElement[] getChildren(String name) {
            List<IConfigElement> list = childrenMap.get(name);

            if (list == null) {
                // An unknown name yields an empty array rather than null.
                return new IConfigElement[0];
            }

            IConfigElement[] children = list.toArray(new IConfigElement[0]);
            return children;
        }

        public void addChildren(String name, IConfigElement configElement) {
            List<IConfigElement> list = childrenMap.get(name);
            if (list == null) {
                list = new ArrayList<IConfigElement>();
                childrenMap.put(name, list);
            }
            list.add(configElement);
        }
    }

    private class ExtensionPoint implements IExtensionPoint {
        /**
         * Extensions keep insertion order, which follows the order of file listing and the order
         * within each file.
         */
        private List<IExtension> children = new ArrayList<IExtension>();

        @Override
        public IExtension[] getExtensions() {
            IExtension[] list = new IExtension[0];
            return children.toArray(list);
        }

        public void addExtension(IExtension extension) {
            children.add(extension);
        }
    }

}
