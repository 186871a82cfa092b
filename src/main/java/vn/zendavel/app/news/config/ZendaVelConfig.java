/*
 * Adds nothing to NewsConfig, so this app uses that configuration under its own type.
 */
package vn.zendavel.app.news.config;

import vn.norvavan.app.support.auto.generated.NewsConfig;

public class ZendaVelConfig extends NewsConfig {
}
