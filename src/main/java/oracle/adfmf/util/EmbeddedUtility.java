package oracle.adfmf.util;

import java.util.HashMap;

import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;

/**
 * Helpers of the embedded side.
 */
public class EmbeddedUtility {
    /**
     * Puts the bean definition in the map under the bean's name.
     *
     * @param replace true to replace a definition of the same name; false keeps the first one
     */
    public static void addBeanDefinition(HashMap beanDefinitions, ManagedBeanDefinition definition, boolean replace) {
        // With replace false, a later definition whose name is already present is dropped, so the
        // first one added wins.
        if (replace || !beanDefinitions.containsKey(definition.getName())) {
            beanDefinitions.put(definition.getName(), definition);
        }
    }
}
