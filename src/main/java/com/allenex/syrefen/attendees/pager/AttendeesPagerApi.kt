/*
 * Names the attendee pager model type, adding nothing to PagerModelBase.
 */
package com.allenex.syrefen.attendees.pager

import com.syrefen.pager.PagerModelBase

interface AttendeesPagerApi : PagerModelBase
