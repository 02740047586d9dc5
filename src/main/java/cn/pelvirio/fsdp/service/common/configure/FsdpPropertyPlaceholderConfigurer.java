/*
 * Before Spring resolves placeholders, this rewrites each property whose key ends in jdbc.username
 * or jdbc.password with the result of DES.decryptString, then hands the altered properties to the
 * standard placeholder processing.
 */
package cn.pelvirio.fsdp.service.common.configure;

import cn.pelvirio.common.sec.DES;

import java.util.Enumeration;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class FsdpPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {
	
	@Override
    protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) throws BeansException {
        try {
        	Enumeration<Object>e = props.keys();
			while(e.hasMoreElements()) {
				String name = (String)e.nextElement();
				// This is a suffix match, so a prefixed key such as db1.jdbc.password is rewritten
				// too.
				if(name.endsWith("jdbc.username")||name.endsWith("jdbc.password")) {
			        String value = props.getProperty(name);
			        if(value != null) {
			            props.setProperty(name, new String(DES.decryptString(value)));
			        }
				}
			}
			super.processProperties(beanFactory, props);
		} catch (BeansException be) {
			// Spring's own errors are rethrown as they are, so the catch below does not wrap them.
			throw be;
		} catch (Exception e1) {
			throw new BeanInitializationException("Could not decrypt JDBC credentials", e1);
		}    
    }

}
