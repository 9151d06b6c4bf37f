/*
 * Combines the plugin, feature and listener contracts and adds one call that makes a GroupFactory
 * for an annotation type and options.
 */
package app.annotation;

import com.mapbox.maps.plugin.InvalidPluginConfigurationException;

import plugin.Plugin;
import plugin.PluginFeature;
import plugin.PluginListener;

public interface AnnotationManager extends Plugin, PluginFeature, PluginListener {
    abstract class AnnotationManagerHelper {
        /**
         * Forwards to Plugin.DefaultImpls.initialize for the given manager.
         */
        public static void initialize(AnnotationManager annotationManager) {
            Plugin.DefaultImpls.initialize(annotationManager);
        }
    }

    /**
     * Throws InvalidPluginConfigurationException when creation fails.
     */
    GroupFactory createAnnotation(AnnotationType annotationType, AnnotationOptions annotationOptions) throws InvalidPluginConfigurationException;
}
