// Stand-in for the LeadBolt SDK's opt-in callback (LeadBolt is an ad service, not part of this
// project).
package com.rmkjwdbsdekzy;

public interface AdOptinListener {
    void onAdOptin();
}
