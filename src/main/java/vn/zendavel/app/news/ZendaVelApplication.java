/*
 * Supplies ZendaVelConfig as the configuration that the MainApplication base requests through
 * createConfig.
 */
package vn.zendavel.app.news;

import vn.norvavan.app.news.MainApplication;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.zendavel.app.news.config.ZendaVelConfig;

public class ZendaVelApplication extends MainApplication {
    @Override
    protected AbstractConfig createConfig() {
        return new ZendaVelConfig();
    }
}
