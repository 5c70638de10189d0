package com.obnevio.cospace.module
