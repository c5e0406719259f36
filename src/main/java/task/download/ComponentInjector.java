/*
 * Installs host-supplied implementations into static holders used by the rest of the code. The
 * host fills an InjectorBuilder through its chained setters and passes it to inject, which checks
 * the required parts and then hands each one to its holder. RequestConfig's builder reads
 * AppContext.getContext, which inject sets, so inject should run before configs are built.
 */
package task.download;

import android.content.Context;

import app.contextholder.AppContextHolder;
import app.serial.Serializer;
import thor.util.AppContext;
import thor.util.CacheHelper;
import thor.util.DeviceUtil2;
import thor.util.EventReporter;
import thor.util.InstanceHolder;
import thor.util.Logger2;

/**
 * 组件注入工具
 */
public class ComponentInjector {

    /**
     * 通用初始化方法
     *
     * @param builder Builder
     */
    public static void inject(InjectorBuilder builder) {
        // Checks run in this order and stop at the first missing part, so the message names only
        // that one; nothing is installed unless all five are present.
        if (builder.context == null)
            throw new RuntimeException("without inject Context");
        if (builder.appUtil == null)
            throw new RuntimeException("without inject AppUtil");
        if (builder.cdoStatUtil == null)
            throw new RuntimeException("without inject CdoStatUtil");
        if (builder.deviceUtil == null)
            throw new RuntimeException("without inject DeviceUtil");
        if (builder.serializeTool == null)
            throw new RuntimeException("without inject serializeTool");
        
        // The same context goes to both AppContext and AppContextHolder, so code reading either
        // holder gets it.
        AppContext.setContext(builder.context);
        AppContextHolder.setContext(builder.context);
        AppContext.setCallback(builder.appUtil);
        
        CacheHelper.initialize(builder.context);
        EventReporter.setListener(builder.cdoStatUtil);
        Logger2.setDelegate(builder.statUtilHolder);
        DeviceUtil2.setChecker(builder.deviceUtil);
        InstanceHolder.setInstance(builder.serializeTool);
    }

    /**
     * 初始化配置Builder
     */
    public static class InjectorBuilder {
        private Context context;
        private AppContext.Callback appUtil;
        private EventReporter.EventListener cdoStatUtil;
        private DeviceUtil2.Checker deviceUtil;
        /**
         * This field has no setter and inject does not check it, so a builder made through these
         * setters hands Logger2 null.
         */
        private Logger2.LogDelegate statUtilHolder;
        private Serializer serializeTool;

        public InjectorBuilder setSerializeTool(Serializer serializeTool) {
            this.serializeTool = serializeTool;
            return this;
        }

        public InjectorBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InjectorBuilder setAppUtil(AppContext.Callback appUtil) {
            this.appUtil = appUtil;
            return this;
        }

        public InjectorBuilder setCdoStatUtil(EventReporter.EventListener cdoStatUtil) {
            this.cdoStatUtil = cdoStatUtil;
            return this;
        }

        public InjectorBuilder setDeviceUtil(DeviceUtil2.Checker deviceUtil) {
            this.deviceUtil = deviceUtil;
            return this;
        }
    }

}
