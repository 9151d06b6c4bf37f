/*
 * Hosts a view built from PlainConstraintBinding; the binding lives only between onCreateView and
 * onDestroyView, and setUpViews runs after inflation, before the root view is returned.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.PlainConstraintBinding

class SafetyFragment : Fragment() {

    // 使用 view binding 管理布局
    private var binding: PlainConstraintBinding? = null
    /**
     * Throws if read while binding is null, i.e. before onCreateView or after onDestroyView.
     */
    private val b get() = binding!!

    companion object {}

    /**
     * onCreateView 阶段负责加载 Fragment 的布局。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 绑定布局
        binding = PlainConstraintBinding.inflate(inflater, container, false)
        setUpViews()
        return b.root
    }

    private fun setUpViews() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
