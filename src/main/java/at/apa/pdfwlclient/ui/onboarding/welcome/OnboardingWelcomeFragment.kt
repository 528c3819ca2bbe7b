/*
 * Shows the onboarding welcome screen, whose text view scrolls on its own. The binding exists only
 * between onCreateView and onDestroyView.
 */
package at.apa.pdfwlclient.ui.onboarding.welcome

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentOnboardingWelcomeBinding
import at.apa.pdfwlclient.ui.BaseFragment

class OnboardingWelcomeFragment : BaseFragment() {

    private var _binding: FragmentOnboardingWelcomeBinding? = null
    /**
     * Throws if read outside the view lifecycle, because the backing field is null then.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnboardingWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the TextView scroll its text internally when the text is taller than the view.
        binding.text.movementMethod = ScrollingMovementMethod()
    }

    companion object {

        fun newInstance(): OnboardingWelcomeFragment {
            return OnboardingWelcomeFragment()
        }
    }
}
