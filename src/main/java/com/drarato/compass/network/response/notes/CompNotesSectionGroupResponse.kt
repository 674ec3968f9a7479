package com.drarato.compass.network.response.notes

import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse

/**
 * The sections of one section group of a comp note; the same envelope as SectionGroupResponse,
 * so its ReturnObject is SectionGroupResponse.ReturnObject.
 */
class CompNotesSectionGroupResponse : SectionGroupResponse()
