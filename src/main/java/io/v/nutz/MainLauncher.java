/*
 * Starts the NutzBoot application with the process arguments, and @ChainBy takes the action chain
 * from mvc-chain.js.
 */
package io.v.nutz;

import org.nutz.boot.NbApp;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.ChainBy;

@IocBean
@ChainBy(args = "mvc-chain.js")
public class MainLauncher {

    public static void main(String[] args) throws Exception {
        new NbApp().setArgs(args).run();
    }
}
