/*
 * Builds name-to-resource maps for each resource kind and exposes them as extension properties on
 * Res. Each map is built once, lazily, on first read. Only the drawable map is filled, by the
 * common-main collector. The string, string array, plural and font maps stay empty.
 */
package quavedor.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The lazy delegate runs the collector only on the first read of allDrawableResources, and later
 * reads get that same map.
 */
private val allDrawableResourcesDelegate by lazy { 
    val map = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(map)
    map
}

val Res.allDrawableResources: Map<String, DrawableResource> get() = allDrawableResourcesDelegate
private val allStringResourcesDelegate by lazy { 
    val map = mutableMapOf<String, StringResource>()
    
    map
}

val Res.allStringResources: Map<String, StringResource> get() = allStringResourcesDelegate
private val allStringArrayResourcesDelegate by lazy { 
    val map = mutableMapOf<String, StringArrayResource>()
    
    map
}

val Res.allStringArrayResources: Map<String, StringArrayResource> get() = allStringArrayResourcesDelegate
private val allPluralStringResourcesDelegate by lazy { 
    val map = mutableMapOf<String, PluralStringResource>()
    
    map
}

val Res.allPluralStringResources: Map<String, PluralStringResource> get() = allPluralStringResourcesDelegate
private val allFontResourcesDelegate by lazy { 
    val map = mutableMapOf<String, FontResource>()
    
    map
}

val Res.allFontResources: Map<String, FontResource> get() = allFontResourcesDelegate
