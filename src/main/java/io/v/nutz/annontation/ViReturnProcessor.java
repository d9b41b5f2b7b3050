/*
 * A marked action is invoked by reflection here. A non-Result return, null included, is wrapped as
 * success data. The outcome is stored as the method return before doNext runs, while an unmarked
 * action takes the inherited path.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.InvocationTargetException;

import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.ActionContext;
import org.nutz.mvc.impl.processor.MethodInvokeProcessor;

/**
 * 在动作链中取代 MethodInvokeProcessor，处理 @ViReturn 动作的返回值
 */
public class ViReturnProcessor extends MethodInvokeProcessor {
    private static final Log log = Logs.get();

    public void process(ActionContext ac) throws Throwable {
        if (!ac.getMethod().isAnnotationPresent(ViReturn.class)) {
            super.process(ac);
            return;
        }
        Object re;
        try {
            re = ac.getMethod().invoke(ac.getModule(), ac.getMethodArgs());
            if (!(re instanceof Result))
                re = Result.success().addData(re);
        } catch (InvocationTargetException e) {
            // Only exceptions thrown inside the action arrive wrapped in
            // InvocationTargetException. Reflection errors such as IllegalAccessException leave
            // process uncaught. String.valueOf turns a null message into the text "null".
            log.error(e.getCause().getMessage(), e.getCause());
            re = Result.error(String.valueOf(e.getCause().getMessage()));
        }
        ac.setMethodReturn(re);
        doNext(ac);
    }
}
