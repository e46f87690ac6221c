/*
 * Starts the boot modules registered under the "fox.boot" extension point in dependency order, and
 * stops them in reverse. load reads each module's name, class and depend children, and orders them
 * so every dependency comes before its dependents. It then creates and starts each class with an
 * equal share of the progress monitor. Started modules are kept in the static bootMap in start
 * order. unload walks that map backwards and then clears it.
 */
package com.torlario.mobile.engine.boot;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.plugin.IExtensionPoint;
import fox.core.util.AlertDialog;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 启动管理器
 */
public class BootManager {
    private static final String TAG = "BootManager";
    private static String BOOT_POINT = "fox.boot";
    /**
     * Insertion order here is the start order that unload reverses; being static, it lasts across
     * load and unload calls.
     */
    private static Map<String, BootModule> bootMap = new LinkedHashMap<String, BootModule>();

    @SuppressWarnings("rawtypes")
    public static Status[] load(Context context, IProgressMonitor progressMonitor) {
        Map<String, IConfigElement> configMap = new HashMap<String, IConfigElement>();
        Map<String, Set<String>> relationMap = new HashMap<String, Set<String>>();
        IExtensionPoint p = Platform.getInstance().getExtensionRegistry().getExtensionPoint(BOOT_POINT);
        IExtension[] extensions = p.getExtensions();
        for (IExtension e : extensions) {
            IConfigElement[] nodes = e.getConfigElements();
            for (IConfigElement node : nodes) {

                String name = node.getAttribute("name");
                // A later node with the same name replaces the earlier one's config and
                // dependencies.
                configMap.put(name, node);
                Set<String> dependSet = new HashSet<String>();
                IConfigElement[] children = node.getChildren("depend");
                for (IConfigElement child : children) {
                    String depend = child.getAttribute("name");
                    dependSet.add(depend);
                }
                relationMap.put(name, dependSet);
            }
        }
        List<String> loadRelationList = new LinkedList<String>();

        // Each module not yet ordered starts a new depth-first walk with an empty path set. The
        // exception's message is dropped, so any ordering error returns a lone Status(1).
        for (String name : relationMap.keySet()) {
            if (loadRelationList.contains(name)) {
                continue;
            }
            Set<String> checkedRelationSet = new HashSet<String>();
            try {
                checkAndConstructDependRelation(name, relationMap, checkedRelationSet, loadRelationList);
            } catch (Exception e) {
                Status state = new Status(1);
                return new Status[] { state };
            }
        }

        if (loadRelationList.size() > 0) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            int count = loadRelationList.size();
            // Integer division: 3 modules get 33 units each, 99 in all, and more than 100 modules
            // get 0 each.
            int subWork = 100 / count;
            Status[] status = new Status[count];
            for (int i = 0; i < count; i++) {
                String name = loadRelationList.get(i);
                IConfigElement e = configMap.get(name);
                String text = e.getAttribute("text");
                if (text == null)
                    text = name;
                SubProgressMonitor subProgressMonitor = new SubProgressMonitor(progressMonitor, subWork);
                subProgressMonitor.setTaskName("加载:" + text);
                try {

                    String className = e.getAttribute("class");
                    LogHelper.info(BootManager.class, "className:" + className);
                    // Classes load through the thread's context class loader and need a public
                    // no-argument constructor for newInstance.
                    Class c = classLoader.loadClass(className);
                    IBoot boot = (IBoot) c.newInstance();

                    Status state = boot.start(context, subProgressMonitor);
                    // Result code 1 or 4 returns that status alone at once; modules already
                    // started stay in bootMap and later ones never start.
                    if (state.getResultCode() == 1) {
                        return new Status[] { state };
                    } else if (state.getResultCode() == 4) {
                        return new Status[] { state };
                    }

                    status[i] = state;
                    BootModule bootModule = new BootModule();
                    bootModule.text = text;
                    bootModule.boot = boot;
                    bootMap.put(name, bootModule);
                } catch (Throwable ex) {
                    String errorMsg = ex.getMessage();
                    String[] reasons = new String[] { "退出" };
                    int[] buttons = new int[] { 0 };
                    errorMsg = "加载启动模块失败 cause: " + errorMsg;
                    AlertDialog.show("提示", errorMsg, reasons, buttons);
                    return new Status[] { new Status(1) };
                } finally {
                    // Runs on every path, so the parent monitor gets this module's full share even
                    // when load returns early.
                    subProgressMonitor.done();
                }
            }

            return status;
        }
        return new Status[0];
    }

    /**
     * checkedRelationSet holds the modules on the current dependency path. Meeting one of them
     * again is reported as a cycle.
     */
    private static void checkAndConstructDependRelation(String name, Map<String, Set<String>> relationMap, Set<String> checkedRelationSet, List<String> loadRelationList) throws Exception {
        // Post-order walk: dependencies are appended before name, so A needing B and B needing C
        // gives C, B, A. The contains check keeps a shared dependency to one entry. Removing name
        // after its children lets two paths reach one module without a cycle error. If A needs B
        // and B needs A, the walk meets A again while A is still on the path, and throws.
        Set<String> dependSet = relationMap.get(name);
        if (dependSet != null) {
            if (checkedRelationSet.contains(name)) {
                throw new Exception("预启动模块存在循环依赖关系，请检查预启动模块[" + name + "]的依赖关系");
            }
            checkedRelationSet.add(name);
            for (String depend : dependSet) {
                if (!relationMap.containsKey(depend)) {
                    throw new Exception("预启动模块[" + depend + "],没有注册");
                }
                // A module naming itself fails here with the cycle message, before any recursion.
                if (name.equals(depend)) {
                    throw new Exception("预启动模块存在循环依赖关系，请检查预启动模块[" + name + "]的依赖关系");
                }
                checkAndConstructDependRelation(depend, relationMap, checkedRelationSet, loadRelationList);
            }
            checkedRelationSet.remove(name);
        }
        if (!loadRelationList.contains(name)) {
            loadRelationList.add(name);
        }
    }

    public static Status[] unload(Context context, IProgressMonitor progressMonitor) {
        // Slots follow reverse start order; a module that is not started, or whose stop throws,
        // leaves null in its slot.
        int count = bootMap.size();
        Status[] status = new Status[count];
        List<String> unLoadRelationList = new LinkedList<String>();
        for (String name : bootMap.keySet()) {
            unLoadRelationList.add(0, name);
        }
        int subWork = count == 0 ? 0 : 100 / count;
        for (int i = 0; i < unLoadRelationList.size(); i++) {// 倒序
            String name = unLoadRelationList.get(i);
            BootModule bootModule = bootMap.get(name);
            SubProgressMonitor subProgressMonitor = new SubProgressMonitor(progressMonitor, subWork);
            subProgressMonitor.setTaskName("卸载:" + bootModule.text);
            try {
                if (bootModule.boot.isStarted()) {
                    Status state = bootModule.boot.stop(context, subProgressMonitor);
                    status[i] = state;
                }
            } catch (Exception e) {
                // A failing stop is only logged, so the remaining modules still stop and the map
                // is still cleared.
                LogHelper.err(BootManager.class, e.getMessage());
            } finally {
                subProgressMonitor.done();
            }
        }
        bootMap.clear();
        return status;
    }

    private static class BootModule {
        public String text;
        public IBoot boot;
    }
}
